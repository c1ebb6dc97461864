// Stand-in (plain) for the VR player: render types; the app only takes it as a parameter type and the
// stand-in never changes its (non-existent) rendering, so it has no values.
package com.utovr.player;

public enum UVReaderType {
}
