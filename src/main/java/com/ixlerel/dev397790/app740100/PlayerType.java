package com.ixlerel.dev397790.app740100;

/**
 * How the audio is played; sent to the audio service as its ordinal (0 = STREAM).
 */
public enum PlayerType {
    STREAM
}
