package me.belnonor.openfm.platform;

import java.util.function.Supplier;

/**
 * 遅延取得ハンドル。
 */
@FunctionalInterface
public interface RegistrySupplier<T> extends Supplier<T> {
    // get() のみ
}
