/*
 * Holds one type string as a plain settable configuration property.
 */
package com.github.valnefen

class SimpleVersionConfigExtension {
    String type
}
