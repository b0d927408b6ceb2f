/*
 * Builds one list row per APKFile, showing label, permission count, size, last update date and
 * icon. Each row is inflated fresh from the layout id given to the constructor, and size follows
 * the same tenths-of-MB rule as the detail screen. Bitmap icons are used as they are, while
 * adaptive icons have their background and foreground drawn into a new bitmap; either is then
 * scaled to 200x200.
 */
package com.quariren.getoriginalapk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ArrayAdapterOfApps extends ArrayAdapter<APKFile> {
    Activity context=null;
    int layoutId;
    /**
     * Refers to the same list handed to the superclass, so getView and isEmpty read whatever that
     * list holds.
     */
    public ArrayList<APKFile> myArray=new ArrayList<APKFile>();

    public ArrayAdapterOfApps(Activity  context, int textViewResourceId, ArrayList<APKFile> objects ) {
        super(context, textViewResourceId, objects );
        this.context=context;
        this.layoutId=textViewResourceId;
        this.myArray=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater =context.getLayoutInflater();
        // Each call inflates a new row with no parent.
        View item=inflater.inflate(layoutId, null);
        // An empty list or a negative position returns the row unfilled.
        if(myArray.size()<=0){
            return item;
        }
        if(position<0){
            return item;
        }

        TextView txtName= (TextView)item.findViewById(R.id.txt_apkName);
        TextView txtSize= (TextView)item.findViewById(R.id.txt_size);
        TextView txt_numPermission= (TextView)item.findViewById(R.id.txt_numPermission);
        TextView txt_lastUpdate= (TextView)item.findViewById(R.id.txt_lastUpdate);

        APKFile apk =myArray.get(position);
        txtName.setText(apk.Name);
        if(apk.permission!=null)
            txt_numPermission.setText(apk.permission.length+" Permissions");
        else
            txt_numPermission.setText("No Permission");

        // Same size rule as the detail screen: sizes under 1 MB are in KB after the first
        // division, so they are then divided by 1024 only.
        long Size = apk.Size;
        long unitsPerMB = 1024 * 1024;
        if (Size < (1024 * 1024)) {
            Size /= 1024;
            unitsPerMB = 1024;
        }
        // Example: 2,621,440 bytes gives 26,214,400 / 1,048,576 = 25 tenths, shown as 2.5 MB.
        float tenthsOfMB = 10 * Size / unitsPerMB;
        int Natural_parts  = (int) (tenthsOfMB / 10);
        int Decimal_parts =  (int) (tenthsOfMB % 10);
        txtSize.setText (Natural_parts + "." + Decimal_parts + " MB" );

        Format formatter = new SimpleDateFormat("yyyy-MM-dd");
        txt_lastUpdate.setText("Last Update Time: "+formatter.format(apk.lastUpdateTime));

        ImageView imageView_item = (ImageView)item.findViewById(R.id.img_appsIcon);
        // A null icon leaves the image view as laid out.
        if(apk.icon==null)	{     }
        else
        {

            Bitmap bitmap = null;
            if (apk.icon instanceof BitmapDrawable){
                bitmap = ((BitmapDrawable)apk.icon).getBitmap();
            }
            else if (apk.icon instanceof AdaptiveIconDrawable) { // for New API 26 Adaptive icons

                Drawable backgroundDr = null;
                // getBackground and getForeground exist only from API 26; on older versions the
                // layers stay null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    backgroundDr = ((AdaptiveIconDrawable) apk.icon).getBackground();
                }

                Drawable foregroundDr = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    foregroundDr = ((AdaptiveIconDrawable) apk.icon).getForeground();
                }

                // The background is drawn first and the foreground on top of it.
                Drawable[] layers=new Drawable[2];
                layers[0] = backgroundDr;
                layers[1] = foregroundDr;

                LayerDrawable layerDrawable = new LayerDrawable(layers);

                int width = layerDrawable.getIntrinsicWidth();
                int height = layerDrawable.getIntrinsicHeight();

                // Layers with no intrinsic size (-1) are drawn at the 200x200 that the row shows,
                // as createBitmap throws on a width or height of 0 or below.
                if (width <= 0) width = 200;
                if (height <= 0) height = 200;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                // Both layers are stretched to fill the whole bitmap.
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);
            }

            // Any other drawable type leaves bitmap null, so the row shows no icon.
            if (bitmap != null) {
                Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                Drawable d = new BitmapDrawable(context.getResources(), bitmapScaled);
                imageView_item.setImageDrawable(d);
            }
        }
        return item;
    }

    @Override
    public boolean isEmpty()
    {
        // A null list counts as empty as well.
        return myArray==null? true: myArray.isEmpty();

    }
}
