// Stand-in for Matisse (li-xiaojun fork, not served): the thumbnail loader a picker is configured with; the system picker used here draws its own.
package com.lxj.matisse.engine;

public interface ImageEngine {
}
