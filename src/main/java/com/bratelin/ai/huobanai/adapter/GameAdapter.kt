/*
 * Renders GamItemBean items as two kinds of rows through BaseMultiItemAdapter. getItemViewType
 * reads each item's type, and the listeners registered in init create and bind the matching row.
 * Type 0 shows the item's article_list as a strategy row with an optional rounded cover. Type 1
 * passes dialogue_list to dialogueListLayout inside a RecommendLayoutBinding row. No listener is
 * registered here for any type value other than 0 or 1.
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
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.bratelin.ai.huobanai.databinding.RecommendLayoutBinding
import com.bratelin.ai.huobanai.databinding.StrategyItemBinding
import com.bratelin.ai.huobanai.ext.dpToPx
import com.bratelin.ai.huobanai.ext.gone
import com.bratelin.ai.huobanai.ext.visible
import com.bratelin.ai.huobanai.model.GamItemBean

class GameAdapter(data: List<GamItemBean>) : BaseMultiItemAdapter<GamItemBean>(data) {

    init {
        addItemType(0, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<GamItemBean, StrategyItemVH> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): StrategyItemVH {
                val binding = StrategyItemBinding.inflate(LayoutInflater.from(context), parent, false)
                return StrategyItemVH(binding)
            }

            override fun onBind(
                holder: StrategyItemVH,
                position: Int,
                data: GamItemBean?
            ) {
                val viewBinding = holder.viewBinding
                val articleList = data?.article_list
                val img = articleList?.img

                // img is null when the item, its article_list or that article's img is null, and
                // any of these hides the cover.
                if (img.isNullOrEmpty()) {
                    viewBinding.coverImg.gone()
                } else {
                    viewBinding.coverImg.visible()
                    // 使用Glide加载图片到coverImg
                    Glide.with(context)
                        .load(img)
                        .apply(RequestOptions().apply {
                            // The crop runs first and the 4 dp corner radius then applies to the
                            // cropped bitmap.
                            transform(CenterCrop(), RoundedCorners(4.dpToPx))
                        })
                        .into(viewBinding.coverImg)
                }
                // A missing item or article gives empty title and summary text.
                viewBinding.titleText.text = data?.article_list?.title.orEmpty()
                viewBinding.subTitle.text = articleList?.summary.orEmpty()
            }
        })

        addItemType(1, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<GamItemBean, RecommendItemVH> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): RecommendItemVH {
                val binding = RecommendLayoutBinding.inflate(LayoutInflater.from(context), parent, false)
                return RecommendItemVH(binding)
            }

            override fun onBind(
                holder: RecommendItemVH,
                position: Int,
                data: GamItemBean?
            ) {
                // dialogue_list is passed through unchanged and is null when data is null.
                holder.viewBinding.dialogueListLayout.setDialogues(data?.dialogue_list)
            }
        })
    }

    /**
     * A type of 1 selects the recommend row, while a type of 0 or null falls back to the strategy
     * row.
     */
    override fun getItemViewType(position: Int, list: List<GamItemBean>): Int {
        return list[position].type ?: 0
    }

    class RecommendItemVH(val viewBinding: RecommendLayoutBinding) : RecyclerView.ViewHolder(viewBinding.root)

    class StrategyItemVH(val viewBinding: StrategyItemBinding) : RecyclerView.ViewHolder(viewBinding.root)
}
