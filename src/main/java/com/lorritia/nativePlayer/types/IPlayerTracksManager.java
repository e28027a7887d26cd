/*
 * Declares the contract for listing a player's audio and text tracks and applying a chosen
 * selection to each.
 */
package com.lorritia.nativePlayer.types;

import java.util.List;

public interface IPlayerTracksManager {
    List<PlayerAudioTrack> getAudioTracks();
    List<PlayerTextTrack> getTextTracks();
    void setAudio(String[] selection);
    void setSubtitle(String[] selection, boolean disable);
}
