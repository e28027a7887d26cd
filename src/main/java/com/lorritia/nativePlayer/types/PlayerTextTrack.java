/*
 * Text track type that adds nothing to PlayerTrack, so it serves only to tell subtitle tracks
 * apart from audio tracks.
 */
package com.lorritia.nativePlayer.types;

@SuppressWarnings("unused")
public class PlayerTextTrack extends PlayerTrack {}
