/*
 * Turns audio and subtitle language choices into parameters on the ExoPlayer track selector, and
 * reports which audio and text tracks are currently available. Both setters rebuild from the
 * current parameters, so settings they do not touch stay as they were. Both getters read the
 * selector's current mapping and walk matching renderers, then track groups, then formats, copying
 * id, label and language with an empty string in place of null. The audio list keeps only formats
 * whose support is reported as FORMAT_HANDLED, while the text list keeps every format. Both return
 * an empty list when no mapping exists yet.
 */
package com.lorritia.nativePlayer;

import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.lorritia.nativePlayer.types.IPlayerTracksManager;
import com.lorritia.nativePlayer.types.PlayerAudioTrack;
import com.lorritia.nativePlayer.types.PlayerTextTrack;

import java.util.ArrayList;
import java.util.List;

public class PlayerTracksManager implements IPlayerTracksManager {

    public static final String TAG = "RCTPlayerTracksManager";

    private final DefaultTrackSelector trackSelector;

    public PlayerTracksManager(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void setAudio(String[] audioLang) {
        // With no selector, the setter does nothing.
        if (trackSelector == null) return;
        // buildUponParameters starts from the current parameters, so only the preferred audio
        // languages change; the array is read in order of preference, with earlier entries ranked
        // first.
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setPreferredAudioLanguages(audioLang));
    }

    @Override
    public void setSubtitle(String[] subtitleLang, boolean subtitleEnabled) {
        if (trackSelector == null) return;
        if (subtitleEnabled) {
            // Text tracks are enabled again here because an earlier call with subtitleEnabled
            // false would have disabled the whole text track type.
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .setPreferredTextLanguages(subtitleLang));
        } else {
            // Disabling subtitles clears the preferred text languages and turns text tracks off,
            // so default or forced ones are not selected either.
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .setPreferredTextLanguages());
        }
    }

    @Override
    public List<PlayerAudioTrack> getAudioTracks() {
        List<PlayerAudioTrack> list = new ArrayList<>();
        // This is null until the player has mapped tracks to renderers, for example before media
        // is prepared, and then the method returns an empty list.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int rendererIndex;
            int rendererCount = mappedTrackInfo.getRendererCount();
            for (rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
                // Any renderer of the audio type contributes, so a player with two audio renderers
                // lists the tracks of both.
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

                    for (int group = 0; group < trackGroups.length; group++) {
                        TrackGroup track = trackGroups.get(group);

                        for (int i = 0; i < track.length; i++) {
                            Format format = track.getFormat(i);
                            if (format != null) {
                                Log.i(TAG, "getTextTracks: AUDIO: " + format.toString());
                                // Only a support level of exactly FORMAT_HANDLED passes; a format
                                // reported with any lower support level is left out of the list.
                                boolean isSupported = mappedTrackInfo.getTrackSupport(rendererIndex, group, i) == C.FORMAT_HANDLED;
                                if (isSupported) {
                                    PlayerAudioTrack playerTrack = new PlayerAudioTrack();
                                    // Empty strings replace nulls so every returned track has
                                    // non-null id, label and lang.
                                    playerTrack.id = format.id != null ? format.id : "";
                                    playerTrack.label = format.label != null ? format.label : "";
                                    playerTrack.lang = format.language != null ? format.language : "";
                                    list.add(playerTrack);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public List<PlayerTextTrack> getTextTracks() {
        List<PlayerTextTrack> list = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int rendererIndex;
            int rendererCount = mappedTrackInfo.getRendererCount();
            for (rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

                    for (int group = 0; group < trackGroups.length; group++) {
                        TrackGroup track = trackGroups.get(group);

                        // Unlike the audio list, text formats are not filtered by their support
                        // level.
                        for (int i = 0; i < track.length; i++) {
                            Format format = track.getFormat(i);
                            if (format != null) {
                                Log.i(TAG, "getTextTracks: TEXT: " + format.toString());
                                PlayerTextTrack playerTrack = new PlayerTextTrack();
                                playerTrack.id = format.id != null ? format.id : "";
                                playerTrack.label = format.label != null ? format.label : "";
                                playerTrack.lang = format.language != null ? format.language : "";
                                list.add(playerTrack);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }
}
