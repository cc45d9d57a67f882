/*
 * Commands reach the page only through exec, which holds them in a queue until onPageFinished. The
 * page reports back through the RichEditorBridge object; its calls are moved to the main thread,
 * where they update contents and notify the listener. Style setters such as setBackgroundColor and
 * setPadding change both the view and the page body.
 */
package com.valtabex.android.common.richtext.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑器：WebView 里一个 contenteditable 区域，格式命令用 document.execCommand 执行。
 * getHtml() 返回编辑区当前的 HTML（页面每次输入后回传）；页面加载完成前的命令先排队，加载后依次执行。
 */
public class RichEditor extends WebView {

    /** 编辑内容变化时回调当前 HTML */
    public interface OnTextChangeListener {
        /**
         * Called on the main thread with the editor's full innerHTML after every input or command.
         */
        void onTextChange(String text);
    }

    /**
     * The script's setHtml expects URL-encoded text and turns '+' into '%20' before decoding,
     * because URLEncoder writes spaces as '+'. RE.exec reports the new HTML after every command.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>html,body{margin:0;padding:0;}"
            + "#editor{outline:0;min-height:100%;word-wrap:break-word;}"
            + "#editor:empty:before{content:attr(placeholder);color:#9E9E9E;}"
            + "img{max-width:100%;}</style></head><body>"
            + "<div id=\"editor\" contenteditable=\"true\"></div>"
            + "<script>"
            + "var RE={};RE.editor=document.getElementById('editor');"
            + "RE.changed=function(){RichEditorBridge.onChange(RE.editor.innerHTML);};"
            + "RE.editor.addEventListener('input',RE.changed);"
            + "RE.exec=function(c,v){document.execCommand(c,false,v);RE.changed();};"
            + "RE.setHtml=function(h){RE.editor.innerHTML=decodeURIComponent(h.replace(/\\+/g,'%20'));RE.changed();};"
            + "RE.insertHTML=function(h){RE.exec('insertHTML',h);};"
            + "RE.focus=function(){RE.editor.focus();};"
            + "</script></body></html>";

    /**
     * JavascriptInterface methods run on a WebView background thread, so bridge calls are posted
     * to this handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Scripts sent before the page has loaded, kept in the order they were called.
     */
    private final List<String> pending = new ArrayList<>();
    private boolean ready = false;
    /**
     * The last known HTML, never null; getHtml returns it.
     */
    private String contents = "";
    private OnTextChangeListener textChangeListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        // The name must match RichEditorBridge as used in the page script.
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ready = true;
                // onPageFinished runs on the main thread, as exec does, so the queue is run in
                // order and cleared without racing new calls.
                for (String js : pending) evaluateJavascript(js, null);
                pending.clear();
            }
        });
        // The page is loaded once from PAGE, with the app's asset folder as the base for relative
        // paths.
        loadDataWithBaseURL("file:///android_asset/", PAGE, "text/html", "UTF-8", null);
    }

    private class Bridge {
        @JavascriptInterface
        public void onChange(final String html) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    contents = html == null ? "" : html;
                    if (textChangeListener != null) textChangeListener.onTextChange(contents);
                }
            });
        }
    }

    private void exec(String js) {
        // evaluateJavascript must be called on the main thread, so every public command must be
        // called there too.
        if (ready) evaluateJavascript(js, null);
        else pending.add(js);
    }

    private static String quote(String s) {
        // Backslashes are doubled first so that the backslashes added for quotes are not doubled
        // again; for example, it's becomes 'it\'s'. Carriage returns are dropped.
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "") + "'";
    }

    private static String hex(int color) {
        // Drops the alpha and keeps the RGB part; for example, 0x12345678 becomes "#345678".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    public String getHtml() {
        return contents;
    }

    public void setHtml(String html) {
        // contents is set at once so that getHtml returns the new text even before the page has
        // loaded.
        contents = html == null ? "" : html;
        try {
            // Encoding turns any HTML into plain ASCII that survives quoting; UTF-8 is always
            // supported, so the catch is never reached.
            exec("RE.setHtml(" + quote(URLEncoder.encode(contents, "UTF-8")) + ");");
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    public void setEditorFontSize(int px) {
        exec("document.body.style.fontSize='" + px + "px';");
    }

    public void setEditorFontColor(int color) {
        exec("document.body.style.color='" + hex(color) + "';");
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.editor.setAttribute('placeholder'," + quote(placeholder) + ");");
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // A fully transparent color becomes CSS transparent; any other alpha is dropped, so
        // half-transparent red shows as solid red.
        exec("document.body.style.backgroundColor='" + (Color.alpha(color) == 0 ? "transparent" : hex(color)) + "';");
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // CSS lists padding as top, right, bottom, left, unlike Android's left, top, right,
        // bottom.
        exec("document.body.style.padding='" + top + "px " + right + "px " + bottom + "px " + left + "px';");
    }

    public void setInputEnabled(boolean enabled) {
        exec("RE.editor.contentEditable=" + enabled + ";");
    }

    public void focusEditor() {
        requestFocus();
        // Focusing the view first lets the contenteditable div take the keyboard.
        exec("RE.focus();");
    }

    public void undo() {
        // Every RE.exec command also calls RE.changed, so the listener sees the result.
        exec("RE.exec('undo');");
    }

    public void setBold() {
        exec("RE.exec('bold');");
    }

    public void setItalic() {
        exec("RE.exec('italic');");
    }

    public void setUnderline() {
        exec("RE.exec('underline');");
    }

    public void setStrikeThrough() {
        exec("RE.exec('strikeThrough');");
    }

    /** heading 1..6 → &lt;h1&gt;..&lt;h6&gt; */
    public void setHeading(int heading) {
        // Example: setHeading(2) sends formatBlock with '<h2>'.
        exec("RE.exec('formatBlock','<h" + heading + ">');");
    }

    public void setBullets() {
        exec("RE.exec('insertUnorderedList');");
    }

    public void setTextColor(int color) {
        exec("RE.exec('foreColor','" + hex(color) + "');");
    }

    /** 在光标处插入图片；alt 原样写进 alt 属性 */
    public void insertImage(String url, String alt) {
        // A line break follows the image, and the whole fragment passes through quote as a single
        // JS string.
        exec("RE.insertHTML(" + quote("<img src=\"" + url + "\" alt=\"" + alt + "\" /><br />") + ");");
    }
}
