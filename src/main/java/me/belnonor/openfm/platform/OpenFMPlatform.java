package me.belnonor.openfm.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

/**
 * プラットフォーム抽象インターフェース。
 * 各ローダーモジュールがこれを実装し、ServiceLoader 経由で取得する。
 */
public interface OpenFMPlatform {
    /** ローダー名。 */
    String loaderName();

    /** mod IDでMODのロードチェック */
    boolean isModLoaded(String modId);

    /**
     * Check this before touching client-only classes such as Minecraft, which S2CSyncFields.handle
     * uses.
     */
    boolean isPhysicalClient();

    // ===== パケット送受 =====
    /**
     * クライアント → サーバー にパケット送信。
     */
    void sendToServer(CustomPacketPayload payload);

    /**
     * サーバー → 特定クライアント にパケット送信。
     */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /**
     * サーバー → 指定座標のチャンクを追跡している全クライアントへ broadcast。
     *
     * @param level 対象ディメンションの ServerLevel
     * @param pos   対象 BE の座標
     * @param msg   送信するパケット
     */
    void sendToTracking(ServerLevel level,
                        BlockPos pos,
                        CustomPacketPayload msg);

    // ===== メニュー =====
    void openMenu(ServerPlayer player, MenuProvider provider, BlockPos pos);

    // ===== 音量 =====
    /**
     * ラジオ音量の取得／設定。
     */
    double getRadioVolume();
    /**
     * This interface enforces no range, so callers and implementations must agree on one.
     */
    void setRadioVolume(double volume);
}
