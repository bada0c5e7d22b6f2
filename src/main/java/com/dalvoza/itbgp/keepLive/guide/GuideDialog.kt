/*
 * Shows a paged setup guide in a dialog, with one image and one text per page, and picks the page
 * set from DeviceVendor checks. initViews binds the views and click handlers, then calls
 * loadPagesForDevice. That method fills guideImages, guideTexts and pageCount and renders the
 * first page. Each tap on the next button advances currentPage and re-renders. On the last page
 * the button changes its label, and the next tap shows a toast and closes the dialog.
 */
package com.dalvoza.itbgp.keepLive.guide

import android.graphics.drawable.Drawable
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dalvoza.itbgp.R
import com.dalvoza.itbgp.keepLive.DeviceVendor

class GuideDialog :BaseDialogFragment(){
    override fun getLayoutResId(): Int {
        return 2131492925
    }
    private lateinit var imageView: ImageView
    private lateinit var tvGuideTxt: TextView
    private lateinit var btnNext: Button
    private lateinit var ivClose: ImageView
    /**
     * Must match the number of images and texts loaded, since showCurrentPage indexes both lists
     * by the current page.
     */
    private var pageCount = 0
    /**
     * Counts pages from 1, so the lists are read at currentPage-1.
     */
    private var currentPage = 1
    private val guideImages = ArrayList<Int>()
    private val guideTexts = ArrayList<String>()

    private fun showCurrentPage() {
        // With pageCount 4, the label changes when currentPage reaches 4 and stays changed.
        if(currentPage == pageCount){
            btnNext.text = "快捷设置"
        }
        // Loads the image asynchronously at an override size of 400x250 and sets it as the view's
        // background, so it is drawn stretched to the view's bounds.
        Glide.with(imageView.context)
            .load(guideImages[currentPage-1])
            .override(400, 250)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    imageView.background = resource
                }
            })

        // Set at once, so the text can appear before the image has finished loading.
        tvGuideTxt.text = guideTexts[currentPage-1]
    }

    override fun initViews() {
        imageView = mRootView.findViewById(R.id.iv_guide_img)
        tvGuideTxt = mRootView.findViewById(R.id.tv_guide_text)
        btnNext = mRootView.findViewById(R.id.btn_next)
        ivClose = mRootView.findViewById(R.id.iv_close)

        ivClose.setOnClickListener {
            dismiss()
        }

        btnNext.setOnClickListener {
            // On the last page the handler closes the dialog instead of advancing, so currentPage
            // never goes past pageCount.
            if (currentPage == pageCount) {
                ToastUtils.showShort("暂不支持快速跳转设置！")
                dismiss()
            }
            else{
                currentPage++
                showCurrentPage()
            }
        }
        // Must run after the views are bound, because it renders the first page into them.
        loadPagesForDevice()
    }
    // 按机型加载对应的引导图与文字
    fun loadPagesForDevice(){
        // The checks run in order and the first match wins. A device that passes several checks
        // gets the earliest set, and one that passes none gets the default set.
        if (DeviceVendor.isDefault())
            loadDefaultPages()
        else if (DeviceVendor.hideMore())
            loadFifthPages()
        else if (DeviceVendor.supportBetterPage())
            loadThirdPages()
        else if (DeviceVendor.supportBgkButton())
            loadFourthPages()
        else if(DeviceVendor.openInNewThread())
            loadSecondPages()
        else loadDefaultPages()
        // Renders page 1, or whatever currentPage holds at this point.
        showCurrentPage()
    }
    fun loadDefaultPages(){
        // Each loader appends to the lists rather than replacing them, and sets pageCount to the
        // number of images it adds.
        this.pageCount = 4
        guideImages.add(2131558411)
        guideImages.add(2131558412)
        guideImages.add(2131558413)
        guideImages.add(2131558414)
        // The array's entries, in order, become the text for each page.
        val guideArr = mContext.resources.getStringArray(2130903040)
        guideArr.let { guideTexts.addAll(it) }
    }
    fun loadSecondPages(){
        this.pageCount = 4
        guideImages.add(2131558451)
        guideImages.add(2131558452)
        guideImages.add(2131558453)
        guideImages.add(2131558454)
        guideTexts.addAll(mContext.resources.getStringArray(2130903041))
    }
    fun loadThirdPages(){
        // Six pages, so the button label changes only on the sixth page.
        this.pageCount = 6

        guideImages.add(2131558455)
        guideImages.add(2131558456)
        guideImages.add(2131558457)

        guideImages.add(2131558458)
        guideImages.add(2131558459)
        guideImages.add(2131558460)
        guideTexts.addAll(mContext.resources.getStringArray(2130903042))
    }
    fun loadFourthPages(){
        this.pageCount = 5
        guideImages.add(2131558464)
        guideImages.add(2131558465)
        guideImages.add(2131558466)
        guideImages.add(2131558467)
        guideImages.add(2131558468)
        guideTexts.addAll(mContext.resources.getStringArray(2130903043))
    }
    fun loadFifthPages(){
        this.pageCount = 4
        guideImages.add(2131558469)
        guideImages.add(2131558470)
        guideImages.add(2131558471)
        guideImages.add(2131558472)
        guideTexts.addAll(mContext.resources.getStringArray(2130903044))
    }
}
