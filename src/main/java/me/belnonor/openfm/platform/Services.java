/*
 * Finds the OpenFMPlatform implementation through ServiceLoader when this class initializes and
 * exposes it as PLATFORM.
 */
package me.belnonor.openfm.platform;

import java.util.ServiceLoader;

/**
 * SPI ローダーエントリ。
 *
 * {@link ServiceLoader} で各ローダーモジュールが登録した {@link OpenFMPlatform} 実装を発見する。
 */
public final class Services {
    /**
     * If several implementations are found, the first one is used. If none is found,
     * initialization fails with IllegalStateException.
     */
    public static final OpenFMPlatform PLATFORM = ServiceLoader.load(OpenFMPlatform.class)
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("No OpenFM platform service was found"));

    private Services() {}
}
