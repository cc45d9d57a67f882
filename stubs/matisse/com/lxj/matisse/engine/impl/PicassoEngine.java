// Stand-in for Matisse (li-xiaojun fork, not served): the Picasso thumbnail engine option.
package com.lxj.matisse.engine.impl;

import com.lxj.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}
