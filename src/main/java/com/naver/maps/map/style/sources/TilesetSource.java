/*
 * Abstract map style source whose url and tileset are kept on the native side behind private
 * native accessors; the @NativeApi constructor wraps an existing native object by its pointer.
 */
package com.naver.maps.map.style.sources;

import com.naver.maps.map.internal.NativeApi;

public abstract class TilesetSource extends Source {

    private native String nativeGetUrl();
    private native void nativeSetUrl(String url);

    private native Tileset nativeGetTileset();
    private native void nativeSetTileset(Tileset tileSet);

    private native Tileset nativeGetAppliedTileset();

    @NativeApi
    public TilesetSource(long nativePtr) {
        super(nativePtr);
    }

    public TilesetSource() {
    }
}
