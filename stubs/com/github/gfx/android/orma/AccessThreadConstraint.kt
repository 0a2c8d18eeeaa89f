// Stand-in for Orma's AccessThreadConstraint (Orma is served by no registry here): only the value
// the app passes. The stand-in OrmaDatabase takes it and checks no threads.
package com.github.gfx.android.orma

enum class AccessThreadConstraint {
    NONE
}
