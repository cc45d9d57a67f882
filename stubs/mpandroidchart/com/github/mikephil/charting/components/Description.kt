// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components).
package com.github.mikephil.charting.components

class Description : ComponentBase() {
    /**
     * Text starts empty here, whereas MPAndroidChart's Description starts as "Description Label".
     */
    var text: String = ""
}
