/*
 * Fills one list row per payment option. CommonAdapter supplies the ViewHolder and calls convert
 * for each TypeResBean, which sets the icon, description, recommend badge and check mark from that
 * bean.
 */
package com.pritatix.sdk.pay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pritatix.sdk.pay.constant.ResId;
import com.pritatix.sdk.pay.constant.TypeResBean;
import com.pritatix.sdk.util.ResUtil;

import java.util.List;

public class PayTypeListAdapter extends CommonAdapter<TypeResBean> {

    public PayTypeListAdapter(Context context, List<TypeResBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, TypeResBean payType) {
        holder.setImageResource(ResUtil.getResId(mContext, "id", ResId.id.iv_icon), ResUtil.getResId(mContext, "drawable", payType.getIconId()));
        holder.setText(ResUtil.getResId(mContext,"id", ResId.id.tv_desc), payType.getPayChannel().getDesc());
        // GONE rather than INVISIBLE, so rows without the badge do not reserve space for it.
        int visibility = payType.isRecommend() ? View.VISIBLE : View.GONE;
        View view = holder.getView(ResUtil.getId(mContext, ResId.id.iv_recommend));
        view.setVisibility(visibility);

        ImageView ivCheck = (ImageView) holder.getView(ResUtil.getId(mContext, ResId.id.iv_check));
        // The mark follows the bean's checked flag, so changing the selection means updating the
        // beans and refreshing the list.
        if (payType.isChecked()) {
            ivCheck.setImageResource(ResUtil.getMipmapIdWithDark(mContext,"lt_ic_check_click"));
        } else {
            ivCheck.setImageResource(ResUtil.getMipmapIdWithDark(mContext,"lt_ic_check_normal"));
        }
    }

    /**
     * Swaps the backing list by reference without a refresh call; the caller must refresh the list
     * for the new items to appear.
     */
    public void setDatas(List mDatas) {
        this.mDatas = mDatas;
    }

}
