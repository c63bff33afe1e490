package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

/**
 * Stand-in for the Minecraft server: only its player list.
 */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();

    public PlayerList getPlayerList() {
        return playerList;
    }
}
