/*
 * Parcelable record of one purchase line. It holds six string fields plus two c_2 lists. The six
 * strings travel through a parcel in a fixed order, but the lists do not.
 */
package app.checkout.ui;

import android.os.Parcel;
import android.os.Parcelable;

import m.a.c_2;

import java.util.List;

public class PurchaseItem implements Parcelable {
    public String id, title, date, size, price, amount;
    public List<c_2> figurines;
    public List<c_2> extras;

    public PurchaseItem(String id, String title, String date, String size, String price, String amount, List<c_2> figurines, List<c_2> extras){
        this.id = id;
        this.title = title;
        this.date = date;
        this.size = size;
        this.price = price;
        this.amount = amount;
        this.figurines = figurines;
        this.extras = extras;
    }

    @Override
    public String toString(){
        // Joins the six strings with ": " and leaves out both lists.
        return id + ": " + title + ": " + date + ": " + size + ": " + price + ": " + amount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the six strings are written, so an item rebuilt from a parcel has null figurines
        // and extras.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(size);
        dest.writeString(price);
        dest.writeString(amount);
    }

    public static final Parcelable.Creator<PurchaseItem> CREATOR = new Parcelable.Creator<PurchaseItem>() {
        public PurchaseItem createFromParcel(Parcel in) {
            return new PurchaseItem(in);
        }

        public PurchaseItem[] newArray(int size) {
            return new PurchaseItem[size];
        }
    };

    /**
     * The read order must match the write order in writeToParcel exactly.
     */
    private PurchaseItem(Parcel in){
        id = in.readString();
        title = in.readString();
        date = in.readString();
        size = in.readString();
        price = in.readString();
        amount = in.readString();
    }
}
