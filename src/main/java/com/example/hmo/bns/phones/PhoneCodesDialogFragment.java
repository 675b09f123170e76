/*
 * Bottom sheet that lets the user pick a country calling code. onViewCreated expands the sheet,
 * wires up the list and a search field that filters the adapter on every keystroke, then starts a
 * background task. That task builds one PhoneCode for each region libphonenumber supports, with
 * country names in the user's stored language, sorted by name. Picking a row saves the code and
 * ISO to preferences and passes the PhoneCode to the listener. setListener must be called before
 * any row is clicked, because the click handler calls listener without a null check.
 */
package com.example.hmo.bns.phones;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.PreferencesDataBase;
import com.example.hmo.bns.models.PhoneCode;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class PhoneCodesDialogFragment extends BottomSheetDialogFragment {

    public static final String TAG = "PhoneCodesDialogFragment";

    public static PhoneCodesDialogFragment newInstance() {
        return new PhoneCodesDialogFragment();
    }

    private RecyclerView recyclerView;

    private TextInputLayout textInputLayout;

    private PhoneCodesAdapter adapter;

    private ProgressBar progressBar;
    private OnDialogResultListener listener;

    private BottomSheetBehavior<View> bottomSheetBehavior;
    private View imageViewBack;
    private PreferencesDataBase preferencesDataBase;
    
    /**
     * The parent of the inflated view is the sheet container. Opening it expanded with the
     * collapsed state skipped makes dragging it down hide it directly. Setting the root's minimum
     * height to the screen height makes the sheet fill the display. This needs the view attached
     * to the dialog, which is why it runs from onViewCreated.
     */
    private void setupBottomSheet(View view) {
        bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setSkipCollapsed(true);
        getDialog().findViewById(R.id.root).setMinimumHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here so it is available before the background task reads the language and
        // before any click saves a code.
        preferencesDataBase = PreferencesDataBase.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_codes, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupBottomSheet(view);
        recyclerView = view.findViewById(R.id.rv);
        textInputLayout = view.findViewById(R.id.textInputLayout);
        progressBar = view.findViewById(R.id.progressBar);
        imageViewBack = view.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(v -> {
        });
        // The choice is saved to preferences first, then the listener is notified.
        adapter = new PhoneCodesAdapter(phoneCode -> {
            preferencesDataBase.saveUserPhoneCode(phoneCode.getCode(), phoneCode.getIso());
            listener.onResult(phoneCode);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        textInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous, so the list updates shortly after each change rather
                // than immediately.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The thread pool executor runs this task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new TaskGetPhoneCodes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setListener(OnDialogResultListener listener) {
        this.listener = listener;
    }

    /**
     * onPreExecute shows the spinner on the UI thread, doInBackground builds the list off it, and
     * onPostExecute swaps the spinner for the loaded list.
     */
    private class TaskGetPhoneCodes extends AsyncTask<Void, Void, List<PhoneCode>> {

        @Override
        protected List<PhoneCode> doInBackground(Void... voids) {
            List<PhoneCode> codes = new ArrayList<>();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Supported regions are two-letter region codes such as "DE".
            Set<String> regionCodes = PhoneNumberUtil.getInstance().getSupportedRegions();
            regionCodes.toArray(new String[0]);
            for (String regionCode : regionCodes) {
                // Pairing the stored language with the region makes getDisplayCountry return the
                // country name in that language. For example, language "fr" with region "DE" gives
                // "Allemagne".
                Locale locale = new Locale(preferencesDataBase.getLanguage().toString(), regionCode);
                PhoneCode phoneCode = new PhoneCode();
                phoneCode.setCountry(locale.getDisplayCountry());
                phoneCode.setIso(regionCode);
                // getCountryCodeForRegion returns the calling code as an int, for example 49 for
                // "DE", which is stored as the string "49".
                phoneCode.setCode(String.valueOf(phoneUtil.getCountryCodeForRegion(regionCode)));
                // The flag image location is formed by appending the region code and ".png" to a
                // fixed base path.
                phoneCode.setFlag("https://raw.githubusercontent.com/yammadev/flag-icons/master/png/" + regionCode + ".png");
                codes.add(phoneCode);
            }
            StringComparator stringComparator = new StringComparator();
            // Sorts by the localized country name using String.compareTo. That order is
            // case-sensitive by code point, not locale collation.
            Comparator<PhoneCode> comp = (c1, c2) -> stringComparator.compare(c1.getCountry(), c2.getCountry());
            Collections.sort(codes, comp);
            return codes;
        }

        @Override
        protected void onPostExecute(List<PhoneCode> codes) {
            super.onPostExecute(codes);
            if (codes != null) {
                ViewUtils.hideView(progressBar);
                ViewUtils.showView(recyclerView);
                adapter.load(codes);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.hideView(recyclerView);
            ViewUtils.showView(progressBar);
        }
    }

    /**
     * Tolerates null: equal strings, including two nulls, compare as 0, and a null sorts before
     * any non-null string.
     */
    private class StringComparator implements Comparator<String> {

        @Override
        public int compare(String a, String b) {
            if (Objects.equals(a, b)) {
                return 0;
            } else if (a == null) {
                return -1;
            } else if (b == null) {
                return 1;
            } else {
                return a.compareTo(b);
            }
        }
    }

    public interface OnDialogResultListener {
        void onResult(PhoneCode phoneCode);
    }
}
