package my.fun.cam.thinkure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery adapter: one cell per snapshot, in list order. The first cell of each date section
 * carries the day above its image, so the grid reads as groups by date.
 */
public class StickyGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<GridItem> mList;
    private GridView mGridView;

    public StickyGridAdapter(Context context, List<GridItem> list, GridView gridView) {
        mContext = context;
        mList = list;
        mGridView = gridView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills the given list with the paths in the order the grid shows them, which is the order
     * the full-image screen pages through.
     */
    public void getList(ArrayList<String> listPath) {
        // Appends without clearing, so pass an empty list.
        for (int i = 0; i < mList.size(); i++) {
            listPath.add(mList.get(i).getPath());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each cell is a vertical pair: the date text, then the image.
        LinearLayout lineLay;
        TextView textDate;
        ImageView imageView;
        if (convertView == null) {
            lineLay = new LinearLayout(mContext);
            lineLay.setOrientation(LinearLayout.VERTICAL);
            textDate = new TextView(mContext);
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Before layout the grid reports width 0, so the screen width stands in.
            int width = mGridView.getWidth() > 0 ? mGridView.getWidth() : mContext.getResources().getDisplayMetrics().widthPixels;
            // three columns of 16:9 tiles
            int newWidth = (width / 3) - 2;
            imageView.setLayoutParams(new LinearLayout.LayoutParams(newWidth, (newWidth * 9) / 16));
            lineLay.addView(textDate);
            lineLay.addView(imageView);
        } else {
            lineLay = (LinearLayout) convertView;
            textDate = (TextView) lineLay.getChildAt(0);
            imageView = (ImageView) lineLay.getChildAt(1);
        }

        GridItem item = mList.get(position);
        // Only the first cell of a section shows the day; the others get "" so a reused view loses
        // the old date.
        boolean isFirst = position == 0 || mList.get(position - 1).getSection() != item.getSection();
        textDate.setText(isFirst ? item.getTime() : "");

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, 1/16 of the pixels, enough for a tile. A
        // file that fails to decode gives null, and the tile is left empty.
        opts.inSampleSize = 4;
        Bitmap bmp = BitmapFactory.decodeFile(item.getPath(), opts);
        imageView.setImageBitmap(bmp);
        return lineLay;
    }
}
