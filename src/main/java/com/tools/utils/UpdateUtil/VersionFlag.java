package com.tools.utils.UpdateUtil;

/**
 * Build flavour handed to UpdateInit. Only a Final build asks the server for a newer version.
 */
public enum VersionFlag {
    Final
}
