// Stand-in for Matisse (li-xiaojun fork, not served): the Glide thumbnail engine option.
package com.lxj.matisse.engine.impl;

import com.lxj.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
