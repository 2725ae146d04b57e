/*
 * Fragment that shows a progress bar first and builds its subclass's layout only after resuming.
 * onCreateView inflates a wrapper holding a ViewStub and a progress bar, and it points the stub at
 * getLayoutResource. The stub is inflated on the first onResume, or right away when the view is
 * created while already resumed. onStubInflated then hands the new view to the subclass.
 * stubInflated is cleared with the view so a new view is filled again.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.valrato.water.alarm.R;

public abstract class StubFragment extends Fragment {
    public View inflatedView = null;
    public ProgressBar progressBar = null;
    public ViewStub stub;
    /**
     * Guards against a second inflate of the same ViewStub, which the platform does not allow once
     * the stub has replaced itself.
     */
    public boolean stubInflated = false;
    /**
     * True between onResume and onPause; lets onCreateView inflate at once when the view is
     * created while resumed.
     */
    public boolean resumed = false;

    public final void showProgress() {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        View view = this.inflatedView;
        if (view != null) {
            // INVISIBLE rather than GONE, so the content keeps its place in the layout while the
            // progress bar shows.
            view.setVisibility(View.INVISIBLE);
        }
    }

    public final void showContent() {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        View view = this.inflatedView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_stub, container, false);

        this.stub = (ViewStub) inflate.findViewById(R.id.stub);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.progress);

        // Must come before inflate, which builds whatever layout the stub holds at that moment.
        this.stub.setLayoutResource(getLayoutResource());

        if (this.resumed && !this.stubInflated) {
            View stubView = this.stub.inflate();
            this.inflatedView = stubView;
            onStubInflated(stubView);
            this.stubInflated = true;
        }
        return inflate;
    }

    public abstract int getLayoutResource();

    public abstract void onStubInflated(View view);

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The next onCreateView brings a new stub, which has to be inflated again.
        this.stubInflated = false;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.stubInflated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.resumed = true;

        // stub is null until onCreateView has run, so a resume without a view inflates nothing.
        if (this.stub != null && !this.stubInflated) {
            View inflate = this.stub.inflate();
            this.inflatedView = inflate;
            onStubInflated(inflate);
            this.stubInflated = true;
        }
    }
}
