// Stand-in for the embedded Chromium binding's startup settings: plain fields, kept as set.
package dev.mitatix.wdcef;

public class CefSettings {

    public enum LogSeverity {
        LOGSEVERITY_DEFAULT, LOGSEVERITY_WARNING, LOGSEVERITY_ERROR
    }

    public boolean windowless_rendering_enabled;
    public String browser_subprocess_path;
    public String resources_dir_path;
    public String locales_dir_path;
    public String root_cache_path;
    public String cache_path;
    public boolean persist_session_cookies;
    public String log_file;
    public LogSeverity log_severity = LogSeverity.LOGSEVERITY_DEFAULT;
    public int remote_debugging_port;
    public String locale;
}
