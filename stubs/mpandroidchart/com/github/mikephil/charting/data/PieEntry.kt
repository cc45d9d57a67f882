// Stand-in for MPAndroidChart's PieEntry (com.github.mikephil.charting.data).
package com.github.mikephil.charting.data

class PieEntry(val value: Float, val label: String?)
