// Stand-in for RxDownload4's Progress (zlc.season.rxdownload4).
package zlc.season.rxdownload4

class Progress(val downloadSize: Long = 0L, val totalSize: Long = 0L) {
    fun percent(): Double = if (totalSize <= 0L) 0.0 else downloadSize * 100.0 / totalSize
}
