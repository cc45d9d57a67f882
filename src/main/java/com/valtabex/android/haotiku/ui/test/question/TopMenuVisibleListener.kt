package com.valtabex.android.haotiku.ui.test.question

import per.goweii.anylayer.Layer

/**
 * The visibility listener of the top menu opened by TopMenuClickListener (settings, share,
 * help). The menu items it wires reach the question screen through outer.activity.
 */
abstract class TopMenuVisibleListener(internal val outer: TopMenuClickListener) : Layer.OnVisibleChangeListener
