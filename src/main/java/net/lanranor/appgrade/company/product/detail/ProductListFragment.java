/*
 * Shows the showcase products of a single company. newInstance stores the company id in the
 * arguments, and onCreateView reads it back. onActivityCreated then queries the products
 * restricted to that company and binds them through a ProductCursorAdapter. Tapping a row opens
 * that product through NavigationManager.
 */
package net.lanranor.appgrade.company.product.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import net.lanranor.appgrade.product.ProductCursorAdapter;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

public class ProductListFragment extends ListFragment {
	
	private long mCompanyId;
	
	private static final String COMPANY_ID = "company_id";
	
	public static ProductListFragment newInstance(long companyId) {
		ProductListFragment productListFragment = new ProductListFragment();
        
        Bundle args = new Bundle();
        // The COMPANY_ID key must match the one read back in onCreateView.
        args.putLong(COMPANY_ID, companyId);
        productListFragment.setArguments(args);
        
        return productListFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCompanyId = this.getArguments().getLong(COMPANY_ID);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Query for Products with only ONE Company Id
		String queryComplement = " AND company = '" + mCompanyId + "' ";
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAllProducts("showcase", queryComplement, false, "");
		// With no products, no adapter or click listener is set and the cursor is closed.
		if (cursor.getCount()>0) {
			
			ProductCursorAdapter adapter = new ProductCursorAdapter(getActivity(), cursor, true);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The id is the row id of the tapped product, and it is opened as a "product"
					// entity.
					NavigationManager.open(getBaseActivity(), "product", id);
				}
			});
		} else {
			cursor.close();
		}
	}

	@Override
	protected String getEmptyMessage() {
		// The resource name matches the "showcase" type used in the query.
		return ResourceManager.getString("showcase_empty");
	}
}
