/*
 * Declares a Koin module registering six view model factories, each getting its repository from
 * the container.
 */
package com.elvibex.android.di

import com.elvibex.android.ui.media.category.MediaCategoryViewModel
import com.elvibex.android.ui.media.collections.MediaSharedViewModel
import com.elvibex.android.ui.media.collections.preview.MediaCollectionsPreviewViewModel
import com.elvibex.android.ui.sound.SoundSharedViewModel
import com.elvibex.android.ui.sound.category.SoundCategoryViewModel
import com.elvibex.android.ui.sound.collections.preview.SoundCollectionsPreviewViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin must also load modules that provide each repository type, or get() fails when a view model
 * is created.
 */
val viewModelModule = module {
    // viewModel ties each instance to its owner's ViewModelStore, so configuration changes reuse
    // it instead of rebuilding.
    viewModel {
        SoundSharedViewModel(repo = get())
    }
    viewModel {
        SoundCategoryViewModel(repository = get())
    }
    viewModel {
        MediaSharedViewModel(repo = get())
    }
    viewModel {
        MediaCategoryViewModel(repository = get())
    }
    viewModel {
        MediaCollectionsPreviewViewModel(repository = get())
    }
    viewModel {
        SoundCollectionsPreviewViewModel(repository = get())
    }
}
