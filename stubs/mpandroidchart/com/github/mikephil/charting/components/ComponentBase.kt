// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components).
package com.github.mikephil.charting.components

abstract class ComponentBase {
    var isEnabled = true
}
