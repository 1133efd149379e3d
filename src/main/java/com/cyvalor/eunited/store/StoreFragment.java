/*
 * Fetches the selected day's paper list and turns its flat lists of books, lot categories, section
 * categories, edition categories and mobile categories into a nested catalog. It then flattens
 * that catalog back into a single list of papers for the grid. The catalog is kept between calls,
 * so picking a section only refilters it and makes no new request. A search result set through
 * setSearchData before a load makes the next catalog display move the grid to that paper, after
 * which the result is dropped.
 */
package com.cyvalor.eunited.store;

import android.content.Intent;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.models.epaper.BooksItem;
import com.cyvalor.eunited.models.epaper.EditionCategoryItem;
import com.cyvalor.eunited.models.epaper.EpaperListResponse;
import com.cyvalor.eunited.models.epaper.LotCategoryItem;
import com.cyvalor.eunited.models.epaper.MobileCatItem;
import com.cyvalor.eunited.models.epaper.SectionCategoryItem;
import com.cyvalor.eunited.models.newspaper.EditionObject;
import com.cyvalor.eunited.models.newspaper.LotCategory;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.models.newspaper.MainCatolog;
import com.cyvalor.eunited.models.newspaper.SectionCatogory;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The store: the papers of the selected date, as the server lists them, optionally narrowed to
 * one section (tab 0 of the container).
 */
public class StoreFragment extends BookGridFragment {

    /**
     * Replaced on each successful answer. A failed load keeps the old catalog while the grid shows
     * the failure message.
     */
    private final ArrayList<MainCatolog> catalog = new ArrayList<>();
    /**
     * Null means every section. It is changed only by onCategorySelected.
     */
    private String sectionId;
    private Intent searchData;

    @Override
    protected void load() {
        downloadStoreJson(StoreMainFragmentContainer.selectDate);
    }

    /** Fetches the papers of date (yyyy-MM-dd) and builds the catalog as ScheduledDownloadService does. */
    public void downloadStoreJson(String date) {
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).getEpaper(BaseActivity.currentUser.getUserID(), date,
                AppUtils.INSTANCE.getDeviceType(getActivity()), "Android", AppUtils.INSTANCE.getSTORE_TYPE(),
                AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<EpaperListResponse>() {
            @Override
            public void onResponse(Call<EpaperListResponse> call, Response<EpaperListResponse> response) {
                // The answer can arrive after the fragment's view is gone, and show would then
                // work on a grid that no longer exists.
                if (getView() == null)
                    return;
                if (response.code() != 200) {
                    show(new ArrayList<Lots>(), R.string.store_load_failed);
                    return;
                }
                AppUtils.INSTANCE.setAuthHeader(response.headers(), getActivity());
                EpaperListResponse list = response.body();
                ArrayList<Lots> lots = new ArrayList<>();
                // Each level is built from its own items plus the whole list of the level below.
                // The order is books, lot categories, sections, editions, then mobile categories,
                // so each list exists before the level above needs it.
                for (BooksItem item : list.getBooks())
                    lots.add(new Lots(item));
                ArrayList<LotCategory> lotCategories = new ArrayList<>();
                for (LotCategoryItem item : list.getLotCategory())
                    lotCategories.add(new LotCategory(item, lots));
                ArrayList<SectionCatogory> sections = new ArrayList<>();
                for (SectionCategoryItem item : list.getSectionCategory())
                    sections.add(new SectionCatogory(item, lotCategories));
                ArrayList<EditionObject> editions = new ArrayList<>();
                for (EditionCategoryItem item : list.getEditionCategory())
                    editions.add(new EditionObject(item, sections));
                // Cleared only just before refilling, so a reload does not append a second copy of
                // the catalog.
                catalog.clear();
                for (MobileCatItem item : list.getMobileCat())
                    catalog.add(new MainCatolog(item, editions));
                showCatalog();
            }

            @Override
            public void onFailure(Call<EpaperListResponse> call, Throwable t) {
                if (getView() != null)
                    show(new ArrayList<Lots>(), R.string.store_load_failed);
            }
        });
    }

    /** Shows the papers of the catalog, of the chosen section only once one is chosen. */
    private void showCatalog() {
        ArrayList<Lots> lots = new ArrayList<>();
        // Walks mobile category, edition, section and lot category in the catalog's order. For
        // example, with sectionId "5", only sections whose id equals "5" add their papers.
        for (MainCatolog main : catalog)
            for (EditionObject edition : main.getEditionObjects())
                for (SectionCatogory section : edition.getSections())
                    if (sectionId == null || sectionId.equals(section.getSectionId()))
                        for (LotCategory category : section.getLotCategory())
                            lots.addAll(category.getLotItems());
        show(lots, R.string.store_empty);
        if (searchData == null)
            return;
        // A search result is used by one load: the grid scrolls to the paper found.
        for (int i = 0; i < lots.size(); i++) {
            // The loop has no break, so if the id occurs more than once the last match is the one
            // selected.
            if (lots.get(i).getID().equals(searchData.getStringExtra("id")))
                grid.setSelection(i);
        }
        // Dropped even when no paper matched, including when the display was started by
        // onCategorySelected instead of a load.
        searchData = null;
    }

    /**
     * Refilters the catalog already fetched, without a request; passing null brings back all
     * sections.
     */
    public void onCategorySelected(String sectionId) {
        this.sectionId = sectionId;
        showCatalog();
    }

    public void setSearchData(Intent searchData) {
        this.searchData = searchData;
    }
}
