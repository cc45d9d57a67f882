package com.valtabex.android.haotiku.ui.test.question

import per.goweii.anylayer.Layer

/**
 * The visibility listener of the top menu opened by SettingsDialogClickListener (settings, share,
 * help). The menu items it wires reach the question screen through outer.activity.
 */
abstract class ShareMenuClickListener(internal val outer: SettingsDialogClickListener) : Layer.OnVisibleChangeListener
