// Stand-in for the Configuration library (dev.toma.configuration): only what the mod calls.
package dev.toma.configuration.config.format;

/** File formats a config can be stored in; the constant's lowercased name is the file extension. */
public enum ConfigFormats {
   JSON
}
