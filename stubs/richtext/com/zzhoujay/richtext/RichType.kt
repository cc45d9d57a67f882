// Stand-in for RichText's RichType (com.zzhoujay.richtext).
package com.zzhoujay.richtext

enum class RichType { html, markdown }
