// Stands in for the reporting platform: turns cell values into calculation values; set by the engine module.
package com.fr.stable.script;

public interface ValueConverter {
}
