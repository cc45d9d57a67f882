// Stand-in for RxDownload4's call forms download(url) / file(url) (zlc.season.rxdownload4).
package zlc.season.rxdownload4

import io.reactivex.Flowable
import java.io.File

fun download(url: String?): Flowable<Progress> = url.download()

fun file(url: String?): File = url.file()
