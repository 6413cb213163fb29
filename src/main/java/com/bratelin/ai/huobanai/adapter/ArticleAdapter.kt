/*
 * Shows a list of ArticleBean items as StrategyItemBinding rows on top of BaseQuickAdapter.
 * onCreateViewHolder builds a fresh VH for each row, and onBindViewHolder fills in the cover,
 * title and summary from the item. The cover only appears when img is non-empty, and Glide loads
 * it with a center crop and rounded corners.
 */
package com.bratelin.ai.huobanai.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter4.BaseQuickAdapter
import com.bratelin.ai.huobanai.databinding.StrategyItemBinding
import com.bratelin.ai.huobanai.ext.dpToPx
import com.bratelin.ai.huobanai.ext.gone
import com.bratelin.ai.huobanai.ext.visible
import com.bratelin.ai.huobanai.model.ArticleBean

class ArticleAdapter : BaseQuickAdapter<ArticleBean, ArticleAdapter.VH>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        return VH(parent)
    }

    override fun onBindViewHolder(holder: VH, position: Int, data: ArticleBean?) {
        with(holder.binding) {
            // A null item and a null or empty img both hide the cover. Clearing Glide on the view
            // cancels any pending load from a recycled row, so an earlier item's image cannot
            // arrive late.
            if (data?.img.isNullOrEmpty()) {
                coverImg.gone()
                Glide.with(context).clear(coverImg)
            } else {
                coverImg.visible()
                // 使用Glide加载图片到coverImg
                Glide.with(context)
                    .load(data?.img)
                    .apply(RequestOptions().apply {
                        // CenterCrop runs first and RoundedCorners then rounds the cropped bitmap.
                        // The radius is 4 dp, converted to pixels by dpToPx.
                        transform(CenterCrop(), RoundedCorners(4.dpToPx))
                    })
                    .into(coverImg)
            }
            // orEmpty turns a missing item or field into an empty string, so the text view shows
            // nothing instead of "null".
            titleText.text = data?.title.orEmpty()
            subTitle.text = data?.summary.orEmpty()
        }
    }

    /**
     * The default binding inflates from the parent's context with attachToParent false, because
     * RecyclerView attaches the row itself.
     */
    class VH(
        parent: ViewGroup,
        val binding: StrategyItemBinding =
            StrategyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    ) : RecyclerView.ViewHolder(binding.root)
}
