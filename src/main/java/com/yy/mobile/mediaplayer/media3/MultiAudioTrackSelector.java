/*
 * Pairs audio track groups with audio renderers in order, one group per renderer, so several audio
 * renderers can each play a different group. Non-audio renderers get no configuration and no
 * selection, which leaves them disabled. Only track 0 of each group is selected, and only that
 * track's format decides whether the group counts as audio.
 */
package com.yy.mobile.mediaplayer.media3;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.FixedTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelectorResult;

import java.util.ArrayDeque;

public class MultiAudioTrackSelector extends TrackSelector {
    @Override
    public TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroups,
                                            MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) {

        // Queue of audio renderer indexes in ascending order; each audio group takes the next one.
        ArrayDeque<Integer> indexDeque = new ArrayDeque<>();
        RendererConfiguration[] rendererConfigurations = new RendererConfiguration[rendererCapabilities.length];
        ExoTrackSelection[] trackSelections = new ExoTrackSelection[rendererCapabilities.length];

        for (int i=0; i< rendererCapabilities.length; i++) {
            if (rendererCapabilities[i].getTrackType() == C.TRACK_TYPE_AUDIO) {
                indexDeque.add(i);
                rendererConfigurations[i] = RendererConfiguration.DEFAULT;
            }
        }

        for (int i=0; i < trackGroups.length; i++) {
            if (MimeTypes.isAudio(trackGroups.get(i).getFormat(0).sampleMimeType)) {
                // Once the queue is empty, further audio groups are dropped: renderers [video,
                // audio, audio] with groups [audio A, video, audio B, audio C] give renderer 1
                // group A and renderer 2 group B, and C stays unused.
                Integer rendererIndex  = indexDeque.poll();
                if (rendererIndex != null) {
                    trackSelections[rendererIndex] = new FixedTrackSelection(trackGroups.get(i), 0);
                }
            }
        }
        // Audio renderers left without a group keep a null configuration and stay disabled.
        for (Integer unusedIndex : indexDeque) {
            rendererConfigurations[unusedIndex] = null;
        }
        // The new Object is the selection info that the player hands back to onSelectionActivated,
        // which ignores it.
        return new TrackSelectorResult(rendererConfigurations, trackSelections, new Object());
    }

    @Override
    public void onSelectionActivated(@Nullable Object info) {

    }
}
