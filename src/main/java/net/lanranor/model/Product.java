package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

/**
 * Product read from the local database, with its company and its stand.
 */
public class Product extends Entity {

    public static final String ENTITY = "product";

    private Company company = new Company();
    private String placeName;
    private ArrayList<Place> place = new ArrayList<>();

    public Product() {
        super(ENTITY);
    }

    /**
     * Full load of one product. The row must exist, as for Person.retrieveData. The company and
     * the place come from the joined columns.
     */
    public static Product retrieveData(long productId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveProductById(productId);
        cursor.moveToFirst();

        Product product = new Product();
        product.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        product.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        product.setType(cursor.getString(cursor.getColumnIndex("type")));
        product.setName(cursor.getString(cursor.getColumnIndex("name")));
        product.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        product.setPhoto(cursor.getString(cursor.getColumnIndex("source")));
        product.setPlaceName(cursor.getString(cursor.getColumnIndex("product_place_name")));

        Company company = new Company();
        company.setId(cursor.getLong(cursor.getColumnIndex("company__id")));
        company.setName(cursor.getString(cursor.getColumnIndex("company_name")));
        company.setPhoto(cursor.getString(cursor.getColumnIndex("company_photo")));
        company.setPlaceName(cursor.getString(cursor.getColumnIndex("company_company_place_name")));
        product.setCompany(company);

        // The join gives no place when the product has none.
        if (!cursor.isNull(cursor.getColumnIndex("place__id"))) {
            Place place = new Place();
            place.setId(cursor.getLong(cursor.getColumnIndex("place__id")));
            place.setName(cursor.getString(cursor.getColumnIndex("place_name")));
            product.getPlace().add(place);
        }
        cursor.close();

        product.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(product));
        product.setCategory(retrieveAllCategoriesByEntity(ENTITY, product.getId()));
        product.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, product.getId()));

        return product;
    }

    /**
     * Cursor over the product's image sources (column source); the caller closes it.
     */
    public static Cursor retrieveProductImages(long productId) {
        return AppgradeDatabase.getInstance().retrieveAttachmentsByProductId(productId, Attachment.TYPE_IMAGE);
    }

    /**
     * Never null; its fields are empty when the product has no company.
     */
    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public ArrayList<Place> getPlace() {
        return place;
    }

}
