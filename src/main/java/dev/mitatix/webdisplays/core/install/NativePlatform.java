package dev.mitatix.webdisplays.core.install;

import java.util.Locale;

/**
 * Plateforme cible pour les binaires Chromium : le classifieur os-arch (ex: win-x64,
 * macos-arm64) et l'executable JCEF associe.
 */
public final class NativePlatform {

    private final String os;
    private final String arch;

    NativePlatform(String os, String arch) {
        this.os = os;
        this.arch = arch;
    }

    /** Plateforme de la JVM courante. */
    public static NativePlatform current() {
        return detect(System.getProperty("os.name", ""), System.getProperty("os.arch", ""));
    }

    static NativePlatform detect(String osName, String osArch) {
        String o = osName.toLowerCase(Locale.ROOT);
        // Any name not matched as win or macos maps to linux, including an empty one.
        String os = o.contains("win") && !o.contains("darwin") ? "win" : (o.contains("mac") || o.contains("darwin")) ? "macos" : "linux";
        String a = osArch.toLowerCase(Locale.ROOT);
        // Unrecognized values stay lowercase as given; for example, "ppc64le" yields
        // linux-ppc64le, which a manifest may not list.
        String arch = (a.equals("aarch64") || a.equals("arm64")) ? "arm64"
                : (a.equals("amd64") || a.equals("x86_64") || a.equals("x64")) ? "x64" : a;
        return new NativePlatform(os, arch);
    }

    /** Identifiant (ex: "win-x64") : cles du manifest et nom du dossier d'installation. */
    public String id() {
        return os + "-" + arch;
    }

    public boolean isWindows() {
        return os.equals("win");
    }

    public boolean isMac() {
        return os.equals("macos");
    }

    /** Chemin relatif de l'executable d'aide JCEF dans une installation. */
    public String helperExecutable() {
        // Relative to the install directory root.
        return isWindows() ? "jcef_helper.exe" : "jcef_helper";
    }

    @Override
    public String toString() {
        return id();
    }
}
