// Stand-in (plain) for the VR player: source types (the app uses MP4 only).
package com.utovr.player;

public enum UVMediaType {
    UVMEDIA_TYPE_MP4
}
