package com.elvibex.android.ui.base

import com.elvibex.android.R

/**
 * A tab of a collection screen: one list, the RecyclerView recyclerView_main of item_body_sound.
 */
abstract class BaseSubTabFragment : BaseFragment(R.layout.item_body_sound)
