// Stand-in for the XRecyclerView library (not served): the click callback an adapter calls for an item.
package cn.droidlover.xrecyclerview;

public abstract class RecyclerItemCallback<T, F> {

    public void onItemClick(int position, T model, int tag, F holder) {
    }
}
