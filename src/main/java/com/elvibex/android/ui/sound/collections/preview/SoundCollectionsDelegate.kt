/*
 * Shows a RecyclerView of sound previews and plays one downloaded item at a time through a single
 * MediaPlayer. viewCreated attaches the adapter, and viewDestroyed detaches it and releases the
 * player. Row binding and row clicks share playingPosition, playingHolder and mediaPlayer to
 * decide which row shows the pause icon and live progress. Clicking a different row releases the
 * old player and starts a new one. While audio plays, a Handler message re-posts itself every 100
 * ms to move the progress bar. Completion or stop resets the row and sets the position back to -1.
 * Favorite, remove, download, selection and playback-position events go out through
 * SingleLiveEvent fields.
 */
package com.elvibex.android.ui.sound.collections.preview

import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.nitrico.lastadapter.Holder
import com.github.nitrico.lastadapter.LastAdapter
import com.github.nitrico.lastadapter.Type
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elvibex.android.BR
import com.elvibex.android.R
import com.elvibex.android.data.model.DownloadState
import com.elvibex.android.data.model.Media
import com.elvibex.android.databinding.ItemSoundPreviewBinding
import com.elvibex.android.utils.SingleLiveEvent
import com.elvibex.android.utils.ViewDelegate
import com.elvibex.android.utils.list.AsyncDiffObservableList
import java.util.concurrent.atomic.AtomicReference

class SoundCollectionsDelegate(private val viewId: Int) : ViewDelegate(), Handler.Callback {

    private val items = AsyncDiffObservableList<Media>()
    private val lastAdapter = LastAdapter(items, BR.item, false).mapSound()
    /**
     * Held atomically so viewDestroyed can take the list and clear the reference in one step.
     */
    private val mediaList = AtomicReference<RecyclerView>()
    private var mediaPlayer: MediaPlayer? = null

    private var playingHolder: Holder<ItemSoundPreviewBinding>? = null
    /**
     * -1 means no row is playing; bind and click compare it with the holder's adapterPosition.
     */
    private var playingPosition = -1
    /**
     * Passing this as the callback routes every message to handleMessage, on the looper of the
     * thread that builds the delegate.
     */
    private val uiUpdateHandler: Handler = Handler(this)

    val onClickedFavorite = SingleLiveEvent<Media>()
    val onSelectedAudio = SingleLiveEvent<Media>()
    val onRemove = SingleLiveEvent<Media>()
    val onDownload = SingleLiveEvent<Media>()
    val onChangeMusicCurrentPosition = SingleLiveEvent<Int>()

    fun update(media: List<Media>) {
        items.update(media)
    }

    override fun viewCreated(fragment: Fragment, view: View) {
        super.viewCreated(fragment, view)
        val mediaList = view.findViewById<RecyclerView>(viewId)
        this.mediaList.set(mediaList)
        // With no item animator, rows rebind in place without change animations.
        mediaList.itemAnimator = null
        mediaList.adapter = lastAdapter
    }

    override fun viewDestroyed(fragment: Fragment) {
        // The adapter is detached before the player is stopped, so no rebinding reaches a holder
        // whose player is being released.
        mediaList.getAndSet(null)?.adapter = null
        super.viewDestroyed(fragment)
        stopPlayer()
    }

    private fun LastAdapter.mapSound(): LastAdapter {
        val type = Type<ItemSoundPreviewBinding>(R.layout.item_sound_preview).onBind {
            val binding = it.binding
            val audio = binding.item!!
            binding.favoritesIV.setOnClickListener {
                onClickedFavorite.postValue(audio)
            }
            binding.deleteIV.setOnClickListener {
                onRemove.postValue(audio)
            }
            binding.downloadIV.setOnClickListener {
                onDownload.postValue(audio)
            }

            // Check if the List Audio is playing
            if (audio.isAudioPlaying) {
                playingHolder = it
            }

            if (it.adapterPosition == playingPosition) {
                playingHolder = it
                updatePlayingView()
            } else {
                updateNonPlayingView(it)
            }
        }.onClick {
            val item = it.binding.item!!
            // Only downloaded items can play, because playback reads item.localPath.
            if (item.downloadState != DownloadState.DOWNLOADED) {
                return@onClick
            }
            onSelectedAudio.postValue(item)
            // Tapping the playing row only toggles pause/start; updatePlayingView below then swaps
            // the icon and starts or stops the progress ticks.
            if (it.adapterPosition == playingPosition) {
                // toggle between play/pause of audio
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()
                } else {
                    mediaPlayer!!.start()
                }
            } else {
                playingPosition = it.adapterPosition
                // reset the previous holder and release the previous player
                mediaPlayer?.let { mediaPlayer ->
                    updateNonPlayingView(playingHolder!!)
                    mediaPlayer.release()
                }

                // start the Audio Player
                startMediaPlayer(item.localPath!!)
            }
            playingHolder = it
            updatePlayingView()
        }
        map(Media::class.java, type)
        return this
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Each tick copies the current position into the progress bar and schedules the next
            // tick 100 ms later. The chain ends only when removeMessages runs in
            // updateNonPlayingView or on the paused branch of updatePlayingView.
            MSG_UPDATE_SEEK_BAR -> {
                playingHolder?.itemView?.findViewById<ProgressBar>(R.id.playProgressPB)?.progress =
                        mediaPlayer!!.currentPosition
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100)
                return true
            }
        }

        return false
    }

    private fun updateNonPlayingView(holder: Holder<ItemSoundPreviewBinding>) {
        // Ticks stop only when the row being reset is the playing one; resetting another recycled
        // row leaves them running.
        if (holder == playingHolder) uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR)

        holder.itemView.findViewById<ProgressBar>(R.id.playProgressPB).isEnabled = false
        holder.itemView.findViewById<ProgressBar>(R.id.playProgressPB).progress = 0
        holder.itemView.findViewById<ImageView>(R.id.playIV).setImageResource(R.drawable.ic_play)
        onChangeMusicCurrentPosition.postValue(0)
    }

    private fun updatePlayingView() {
        // Without a player there is no duration or position to show, so the row keeps whatever
        // state it already has.
        if (mediaPlayer == null) return
        playingHolder?.let { holder ->
            holder.itemView.findViewById<ProgressBar>(R.id.playProgressPB).max =
                    mediaPlayer!!.duration
            holder.itemView.findViewById<ProgressBar>(R.id.playProgressPB).progress =
                    mediaPlayer!!.currentPosition
            holder.itemView.findViewById<ProgressBar>(R.id.playProgressPB).isEnabled = true
            onChangeMusicCurrentPosition.postValue(mediaPlayer!!.currentPosition)
            if (mediaPlayer!!.isPlaying) {
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100)
                holder.itemView.findViewById<ImageView>(R.id.playIV)
                        .setImageResource(R.drawable.ic_pause)
            } else {
                // A paused or stopped player shows its progress at 0 and its play icon.
                holder.itemView.findViewById<ProgressBar>(R.id.playProgressPB).progress = 0
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR)
                holder.itemView.findViewById<ImageView>(R.id.playIV)
                        .setImageResource(R.drawable.ic_play)
            }
        }
    }

    /**
     * prepare() is synchronous, so this waits until the file is ready. On an exception the new
     * player is released, no player or row is left playing, and the error is logged and recorded.
     */
    private fun startMediaPlayer(path: String) {
        val player = MediaPlayer()
        try {
            mediaPlayer = player.apply {
                setDataSource(path)
                prepare()
                // At natural completion the player releases itself and resets its row to the idle
                // state.
                setOnCompletionListener { releaseMediaPlayer() }
                start()
            }
            onChangeMusicCurrentPosition.postValue(0)
        } catch (ex: Exception) {
            player.release()
            mediaPlayer = null
            playingPosition = -1
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    private fun releaseMediaPlayer() {
        onChangeMusicCurrentPosition.postValue(0)
        // The row is reset while playingHolder still points to it, and only then is the player
        // released and cleared.
        playingHolder?.let { updateNonPlayingView(it) }
        mediaPlayer!!.release()
        mediaPlayer = null
        playingPosition = -1
    }

    private fun stopPlayer() {
        // Position 0 is posted even when no player exists.
        onChangeMusicCurrentPosition.postValue(0)
        if (null != mediaPlayer) {
            releaseMediaPlayer()
        }
    }

    companion object {
        /**
         * The what-code of the self-repeating progress-bar tick message.
         */
        const val MSG_UPDATE_SEEK_BAR = 1845
    }
}
