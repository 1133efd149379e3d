/*
 * Builds a search screen whose section spinner is filled from the server's search list when the
 * activity starts. It then sends the keyword, the texts of the two date buttons, the user and the
 * chosen section to the magazine search, and lists the answers. Two pairs of collections run side
 * by side, sections with sectionAdapter and results with resultAdapter, so a position in either
 * widget is also the index into its list. A new search empties both result collections before any
 * request is made, and tapping a result ends the activity with that item's date and id.
 */
package com.cyvalor.eunited.store;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.Result;
import com.cyvalor.eunited.models.search.SearchCategoryResponse;
import com.cyvalor.eunited.models.search.results.ResultItem;
import com.cyvalor.eunited.models.search.results.SearchResultsResponse;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches the papers' pages by keyword, optionally within a date range and a section; choosing a
 * result returns RESULT_OK with its "date" (yyyy-MM-dd) and paper "id", and the store shows that day.
 */
public class SearchActivity extends Activity {

    /** Results asked for at once (recordfrom 0 to this). */
    private static final String MAX_RESULTS = "50";

    /**
     * Filled in the same order as sectionAdapter, so the spinner's selected position picks the
     * section object here.
     */
    private final List<Result> sections = new ArrayList<>();
    /**
     * Kept index-aligned with resultAdapter, because onItemClick reads the tapped item from this
     * list by its row position.
     */
    private final List<ResultItem> results = new ArrayList<>();
    private ArrayAdapter<String> sectionAdapter;
    private ArrayAdapter<String> resultAdapter;
    /**
     * The date buttons. Their current label is sent as the range limit, so the picked date is held
     * only in the button text.
     */
    private Button from;
    private Button to;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        from = findViewById(R.id.search_from);
        to = findViewById(R.id.search_to);
        message = findViewById(R.id.search_message);
        from.setOnClickListener(pickDate);
        to.setOnClickListener(pickDate);
        // The spinner starts with no entries and gains them only when the search-list answer
        // arrives.
        sectionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        sectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.search_section)).setAdapter(sectionAdapter);
        resultAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.search_results);
        list.setAdapter(resultAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResultItem item = results.get(position);
                // The caller receives the server's date and id strings exactly as they came in the
                // result item.
                setResult(RESULT_OK, new Intent().putExtra("date", item.getMagDate()).putExtra("id", item.getMagId()));
                finish();
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Loads the sections once per creation. A failed or non-200 answer leaves the spinner
        // empty, and any search made then sends no section.
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).initializeSearchList().enqueue(new Callback<SearchCategoryResponse>() {
            @Override
            public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {
                if (response.code() != 200 || response.body().getResult() == null)
                    return;
                // entry 0 stands for all sections
                for (Result section : response.body().getResult()) {
                    sections.add(section);
                    sectionAdapter.add(section.getName());
                }
            }

            @Override
            public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
            }
        });
    }

    /** Either date button opens a picker; its text becomes the chosen yyyy-MM-dd (empty: no limit). */
    private final View.OnClickListener pickDate = new View.OnClickListener() {
        @Override
        public void onClick(final View button) {
            Calendar today = Calendar.getInstance();
            // DatePicker months run from 0 to 11, so month + 1 gives the calendar month; for
            // example, month index 2 with day 7 is written as "-03-07". Zero padding under
            // Locale.US keeps ASCII digits at a fixed width. The picker opens on today's date, not
            // on the date already shown on the button.
            new DatePickerDialog(SearchActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    ((Button) button).setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                }
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    /**
     * Clears the previous results before the keyword is checked, so even an empty keyword leaves
     * an empty list. The message line then shows a missing keyword, searching, failure or no
     * result.
     */
    private void search() {
        String keyword = ((EditText) findViewById(R.id.search_keyword)).getText().toString().trim();
        results.clear();
        resultAdapter.clear();
        if (keyword.isEmpty()) {
            message.setText(R.string.search_keyword_missing);
            return;
        }
        message.setText(R.string.search_searching);
        // Position 0 sends an empty section, and so does -1, which the spinner reports when it has
        // no entries. For example, position 3 sends sections.get(3).getId().
        int section = ((Spinner) findViewById(R.id.search_section)).getSelectedItemPosition();
        // the search parameter is declared encoded, so it goes out encoded here
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).magazineSearch(Uri.encode(keyword),
                from.getText().toString(), to.getText().toString(), new LoginUser(this).getUserID(), "0", MAX_RESULTS,
                section > 0 ? sections.get(section).getId() : "", AppUtils.INSTANCE.getDeviceType(this), "Android",
                AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<SearchResultsResponse>() {
            @Override
            public void onResponse(Call<SearchResultsResponse> call, Response<SearchResultsResponse> response) {
                // Any status other than 200, or a body without a result list, counts as a failure.
                // The list stays empty because it was cleared when the search began.
                if (response.code() != 200 || response.body().getResult() == null) {
                    message.setText(R.string.search_failed);
                    return;
                }
                for (ResultItem item : response.body().getResult()) {
                    results.add(item);
                    // Each row's text is the search_result_item string filled with the paper name,
                    // date, page and matching content.
                    resultAdapter.add(getString(R.string.search_result_item, item.getMagName(), item.getMagDate(), item.getPage(), item.getContent()));
                }
                // Once rows exist, the searching text is replaced by an empty message.
                message.setText(results.isEmpty() ? getString(R.string.search_no_result) : "");
            }

            @Override
            public void onFailure(Call<SearchResultsResponse> call, Throwable t) {
                // A network failure shows the same message as a bad answer.
                message.setText(R.string.search_failed);
            }
        });
    }
}
