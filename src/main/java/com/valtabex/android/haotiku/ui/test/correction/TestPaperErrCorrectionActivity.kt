/*
 * Collects an error report on a question. The user picks one of four categories in a two-column
 * radio grid, writes rich-text detail in an editor, and can insert uploaded images. When the
 * activity is launched with the "isParse" extra, the category is locked to the third item and the
 * editor is prefilled from the "content" extra. Submit sends the "id" extra, the 1-based category
 * and the editor HTML through the view model. Its callback toasts, posts an ERR_CORRECTION event
 * with that id and finishes. Picked images come back through onActivityResult, are uploaded with
 * Oss, and the returned strings are inserted into the editor.
 */
package com.valtabex.android.haotiku.ui.test.correction

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loading
import com.valtabex.android.common.oss.OSSUploadType
import com.valtabex.android.common.oss.Oss
import com.valtabex.android.common.richtext.editor.PopupWindowUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtabex.android.haotiku.R
import com.lxj.matisse.Matisse
import com.lxj.matisse.MimeType
import com.lxj.matisse.engine.impl.GlideEngine

import kotlinx.android.synthetic.main.activity_test_paper_err_correction.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.toast

class TestPaperErrCorrectionActivity : BaseActionBarActivity() {
    /**
     * Category labels. A label's position is its selected index, and the type that gets submitted
     * is position + 1, so "其他反馈" at 3 is sent as 4.
     */
    private val list = mutableListOf("章节分类有误", "有错别字", "答案/试题详情有误", "其他反馈")
    private val adapter: Adapter by lazy { Adapter(list) }
    /**
     * Set from the "isParse" extra. When true, the adapter ignores taps, so the category cannot
     * change.
     */
    var isParse = false
    /**
     * 0-based position of the chosen category. Adapter.convert reads it to draw the radio icons,
     * and submit reads it to build the type.
     */
    var selectedIndex = 0
    /**
     * NewInstanceFactory.create just constructs a new instance; nothing keeps it in a
     * ViewModelStore, so it lives only as long as this activity object.
     */
    internal val viewModel: CorrectionViewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(CorrectionViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_paper_err_correction)
        setActionBarTitle("试题纠错")
        isParse = intent.getBooleanExtra("isParse", false)
        // Parse mode preselects index 2 ("答案/试题详情有误"). The counter is then seeded from the HTML
        // length, which is the same measure the change listener uses.
        if (isParse) {
            selectedIndex = 2
            editor.html = intent.getStringExtra("content")
            editCount.text = "${editor.html.length}/200"
        }
        initRecyclerView()
        submit.setOnClickListener {
            // The id falls back to 0 if the extra is absent. The lambda is handed to the view
            // model, and the toast, event and finish happen only when it invokes it.
            viewModel.correctingQuestion(intent.getIntExtra("id", 0), selectedIndex + 1, editor.html) {
                toast("提交成功, 感谢反馈")
                postEvent(EventMessage.EventState.ERR_CORRECTION, intent.getIntExtra("id", 0))
                finish()
            }

        }
        initEditor()

    }

    /**
     * Styles the editor and wires undo, image picking and the length counter. It also wires three
     * buttons that open popup panels. Each panel is inflated once here and reused on every tap,
     * and all of them route item taps to itemsOnClick.
     */
    private fun initEditor() {
        /*实例化下拉面板*/
        val mViewStyle: View = View.inflate(this, R.layout.item_popup_style, null)
        val mViewTypeface: View = View.inflate(this, R.layout.item_popup_typeface, null)
        val mViewColor: View = View.inflate(this, R.layout.item_popup_color, null)
        editor.setEditorFontSize(12)
        editor.setEditorFontColor(resources.getColor(R.color.color333))
        //设置富文本编辑器的占位符
        editor.setPlaceholder("您的耐心指点，是我们前进的动力哦！")
        editor.setBackgroundColor(resources.getColor(R.color.transparent))
        editor.setPadding(10, 10, 10, 10)
        editor.setInputEnabled(true)
        //撤销
        ly_undo.setOnClickListener(View.OnClickListener { v -> editor.undo() })
        //插入Image
        imageInsert.setOnClickListener { v ->
            editor.focusEditor()
            // Up to 9 images, with camera capture and cropping. The result returns to
            // onActivityResult under REQUEST_CODE.
            Matisse.from(this@TestPaperErrCorrectionActivity)
                    .choose(MimeType.ofImage())
                    .capture(true)
                    .isCrop(true)
                    .maxSelectable(9)
                    .imageEngine(GlideEngine())
                    .forResult(REQUEST_CODE)
        }
        //给有下拉面板的按钮添加弹出面板点击事件处理
        ly_a.setOnClickListener { v ->
            PopupWindowUtil.showPopupWindow(this@TestPaperErrCorrectionActivity, mViewStyle, v, 1, itemsOnClick)
        }
        ly_h.setOnClickListener { v ->
            PopupWindowUtil.showPopupWindow(this@TestPaperErrCorrectionActivity, mViewTypeface, v, 1, itemsOnClick)
        }
        ly_palette.setOnClickListener { v ->
            PopupWindowUtil.showPopupWindow(this@TestPaperErrCorrectionActivity, mViewColor, v, 1, itemsOnClick)
        }
        editor.setOnTextChangeListener {
            // Shows the length of the text passed in against 200. Nothing here stops input beyond
            // 200.
            editCount.text = "${it.length}/200"
        }
    }

    /**
     * Property initializers run at construction, before onCreate, so REQUEST_CODE and itemsOnClick
     * are already set when initEditor's listeners use them.
     */
    private val REQUEST_CODE = 0xC9
    /**
     * Shared handler for all three panels. It matches the tapped view id, applies the format and
     * dismisses PopupWindowUtil.popupWindow. Only the bold, strike, italic and underline entries
     * focus the editor first. An id that matches no branch does nothing and leaves the popup open.
     */
    private val itemsOnClick = View.OnClickListener { v ->
        when (v.id) {
            R.id.tv_b -> {
                editor.focusEditor()
                editor.setBold()
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.tv_l -> {
                editor.focusEditor()
                editor.setStrikeThrough()
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.img_t -> {
                editor.focusEditor()
                editor.setItalic()
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.img_u -> {
                editor.focusEditor()
                editor.setUnderline()
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.img_h1 -> {
                editor.setHeading(1)
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.img_h2 -> {
                editor.setHeading(2)
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.img_h3 -> {
                editor.setHeading(3)
                PopupWindowUtil.popupWindow.dismiss()
            }
            // Applies heading level 3, the same call as img_h3.
            R.id.img_zw -> {
                editor.setHeading(3)
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.ly_point -> {
                editor.setBullets()
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.ly_black -> {
                editor.setTextColor(resources.getColor(R.color.black))
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.ly_red -> {
                editor.setTextColor(Color.RED)
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.ly_white -> {
                editor.setTextColor(resources.getColor(R.color.white))
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.ly_yellow -> {
                editor.setTextColor(Color.YELLOW)
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.ly_blue -> {
                editor.setTextColor(resources.getColor(R.color.blue))
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.ly_violet -> {
                editor.setTextColor(resources.getColor(R.color.violet))
                PopupWindowUtil.popupWindow.dismiss()
            }
            R.id.ly_orange -> {
                editor.setTextColor(resources.getColor(R.color.orange))
                PopupWindowUtil.popupWindow.dismiss()
            }
            else -> {
            }
        }
    }

    private fun initRecyclerView() {
        // Two vertical columns, so the four labels fill two rows.
        radioRecycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        radioRecycler.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a null intent is ignored.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE -> {
                    // This local list of picked paths shadows the category list field.
                    val list = Matisse.obtainSelectPathResult(data)
                    this.loading(true, "正在上传...")
                    val oss = Oss()
                    // The loading dialog shown before the upload is hidden only inside this
                    // callback. Each returned string becomes an image source. The second argument
                    // holds that string, then a closing quote and a style fragment capping width
                    // and height at 5%.
                    oss.uploadList(list, OSSUploadType.IMAGE, {
                        this.loading(false)
                        it.forEach({
                            editor?.insertImage(it, "$it\" style=\"max-width:5%;max-height:5%")
                        })
                    })
                }
            }
        }
    }

    /**
     * Inner class, so it reads and writes the activity's selectedIndex and isParse directly.
     */
    inner class Adapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_radio_select_layout, list) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.text, item)
            // The icon is chosen by comparing this row's adapter position with selectedIndex.
            helper.getView<ImageView>(R.id.icon).backgroundResource = if (selectedIndex == helper.adapterPosition) R.mipmap.ic_radio_selected else R.mipmap.ic_radio_unselected
            helper.itemView.setOnClickListener {
                // In parse mode taps are ignored, keeping index 2. Otherwise the tapped position
                // is stored and every row is redrawn, so the previous choice shows as unselected.
                if (!isParse) {
                    selectedIndex = helper.adapterPosition
                    notifyDataSetChanged()
                }
            }
        }


    }

}
