/*
 * Chooses audio and subtitle tracks by language on the receiver of the current Cast session.
 * setAudio and setSubtitle store the wanted language codes, then setActiveMediaTracks reads the
 * loaded media's tracks through getAudioTracks and getTextTracks. It collects the ids of tracks
 * whose language is in the stored arrays and sends them as one active set. Both selections are
 * resent on each call, so changing one keeps the other. With no session or no loaded media, the
 * getters return empty lists and no selection is sent.
 */
package com.lorritia.nativePlayer.cast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.lorritia.nativePlayer.types.IPlayerTracksManager;
import com.lorritia.nativePlayer.types.PlayerAudioTrack;
import com.lorritia.nativePlayer.types.PlayerTextTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class CastPlayerTracksManager implements IPlayerTracksManager {
  public static final String TAG = "RCTCastPlayerTracksManager";

  private final CastContext castContext;

  /**
   * Kept between calls so each setter can resend both selections. A value set while no session
   * exists is stored but not sent until the next setter call.
   */
  private String[] audioLang  = {};
  private String[] subtitleLang = {};

  public CastPlayerTracksManager(CastContext castContext) {
    this.castContext = castContext;
  }

  @Override
  public void setAudio(String[] value) {
    audioLang = value;
    setActiveMediaTracks();
  }

  @Override
  public void setSubtitle(String[] value, boolean enabled) {
    // When disabled, the list becomes empty, so no text track matches and none is sent as active.
    subtitleLang = !enabled ? new String[]{} : value;
    setActiveMediaTracks();
  }

  @Override
  public List<PlayerAudioTrack> getAudioTracks() {
    List<PlayerAudioTrack> result = new ArrayList<>();
    RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
    if (remoteMediaClient == null) {
      return result;
    }
    MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
    if (mediaInfo == null) {
      return result;
    }
    List<MediaTrack> mediaTracks = mediaInfo.getMediaTracks();
    if (mediaTracks == null) {
      return result;
    }
    for (MediaTrack mediaTrack: mediaTracks) {
      if (mediaTrack.getType() == MediaTrack.TYPE_AUDIO) {
        PlayerAudioTrack track = new PlayerAudioTrack();
        // The numeric id is kept as a decimal string, which setActiveMediaTracks parses back with
        // Long.parseLong.
        track.id = String.valueOf(mediaTrack.getId());
        track.label = mediaTrack.getName() != null ? mediaTrack.getName() : "";
        // The language may be null. contains(null) then matches only if the stored array itself
        // holds null.
        track.lang = mediaTrack.getLanguage();
        result.add(track);
      }
    }
    return result;
  }

  @Override
  public List<PlayerTextTrack> getTextTracks() {
    List<PlayerTextTrack> result = new ArrayList<>();
    RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
    if (remoteMediaClient == null) {
      return result;
    }
    MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
    if (mediaInfo == null) {
      return result;
    }
    List<MediaTrack> mediaTracks = mediaInfo.getMediaTracks();
    if (mediaTracks == null) {
      return result;
    }

    // Only subtitle-like subtypes are listed. Text tracks of any other subtype, such as chapters
    // or descriptions, are left out.
    List<Integer> subtypes = Arrays.asList(MediaTrack.SUBTYPE_UNKNOWN, MediaTrack.SUBTYPE_SUBTITLES, MediaTrack.SUBTYPE_CAPTIONS);
    for (MediaTrack mediaTrack: mediaTracks) {
      if (mediaTrack.getType() == MediaTrack.TYPE_TEXT && subtypes.contains(mediaTrack.getSubtype())) {
        PlayerTextTrack track = new PlayerTextTrack();
        track.id = String.valueOf(mediaTrack.getId());
        track.label = mediaTrack.getName() != null ? mediaTrack.getName() : "";
        track.lang = mediaTrack.getLanguage();
        result.add(track);
      }
    }
    return result;
  }

  private void setActiveMediaTracks() {
    RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
    if (remoteMediaClient == null) {
      return;
    }
    List<Long> trackIds = new ArrayList<>();

    List<PlayerAudioTrack> audioTracks = getAudioTracks();
    List<String> audioTracksArr = Arrays.asList(audioLang);
    for (PlayerAudioTrack audioTrack: audioTracks) {
      // Every track with a matching language is added, not just the first. With audioLang {"en"}
      // and audio tracks 1 "en" and 2 "fr", only 1 is added.
      if (audioTracksArr.contains(audioTrack.lang)) {
        trackIds.add(Long.parseLong(audioTrack.id));
      }
    }

    List<PlayerTextTrack> textTracks = getTextTracks();
    List<String> textTracksArr = Arrays.asList(subtitleLang);
    for (PlayerTextTrack textTrack: textTracks) {
      if (textTracksArr.contains(textTrack.lang)) {
        trackIds.add(Long.parseLong(textTrack.id));
      }
    }
    // Audio and text ids go out together in one array. With audioLang {"en"}, subtitleLang {"fr"},
    // audio 1 "en", audio 2 "de" and text 3 "fr", the array is [1, 3]. If nothing matches, an
    // empty array is sent.
    remoteMediaClient.setActiveMediaTracks(ArrayUtils.toPrimitive(trackIds.toArray(new Long[trackIds.size()])));
  }

  private RemoteMediaClient getRemoteMediaClient() {
    // There is no current session when not casting. Callers treat the null result as nothing to
    // do.
    CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
    if (castSession == null) {
      return null;
    }
    return  castSession.getRemoteMediaClient();
  }

}
