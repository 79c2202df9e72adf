// Stand-in host: Fabric Loader's environment type (see README).
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
