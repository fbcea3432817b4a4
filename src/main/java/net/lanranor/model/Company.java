/*
 * Builds a Company from local database rows. retrieveData first copies the columns of one company
 * row into the fields. It then runs further queries by the row's id for places, bookmarks,
 * categories, hyperlinks, ongoing items and products, and attaches each result through its setter.
 * retrievePlaces turns a cursor of place rows into Place objects. The premium value is kept as the
 * stored int and is only read as a yes/no through isPremium.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * Company (exhibitor) read from the local database, with its stands, sessions and products.
 */
public class Company extends Entity {

    /**
     * Passed to the Entity constructor, and used as the entity key for the category and hyperlink
     * lookups in retrieveData.
     */
    public static final String ENTITY = "company";

    private String address;
    private String phone;
    private String site;
    private String email;
    /**
     * The raw stored value; only isPremium interprets it.
     */
    private int premium;
    private String placeName;
    /**
     * These three start empty. A Company built with only a few fields, as OnGoing and Product
     * build their joined company, therefore returns empty collections rather than null.
     */
    private ArrayList<Place> place = new ArrayList<>();
    private HashMap<String, List<Entity>> onGoings = new HashMap<>();
    private HashMap<String, List<Entity>> products = new HashMap<>();

    public Company() {
        super(ENTITY);
    }

    /**
     * Full load of one company. The row must exist, as for Person.retrieveData.
     */
    public static Company retrieveData(long companyId) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        Cursor cursor = database.retrieveCompanyById(companyId);
        // The result is not checked, so the row must exist, as the method comment requires. All
        // the column reads below come from this first row.
        cursor.moveToFirst();

        Company company = new Company();
        company.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        company.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
        company.setType(cursor.getString(cursor.getColumnIndex("type")));
        company.setName(cursor.getString(cursor.getColumnIndex("name")));
        company.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        company.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        company.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        company.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        company.setSite(cursor.getString(cursor.getColumnIndex("site")));
        company.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        company.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
        company.setPlaceName(cursor.getString(cursor.getColumnIndex("company_place_name")));
        // Closed once the row is copied, before the follow-up queries open their own cursors.
        cursor.close();

        // Every follow-up query uses the id just read from the row, so setId must run before these
        // lines.
        company.setPlace(retrievePlaces(database, company.getId()));
        // Receives the company object itself rather than an id, so it also depends on the fields
        // set above.
        company.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(company));
        company.setCategory(retrieveAllCategoriesByEntity(ENTITY, company.getId()));
        company.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, company.getId()));
        company.setOnGoings(getOnGoingHashMap(database.retrieveOnGoingsByCompanyId(company.getId())));
        company.setProducts(getProductsHashMap(database.retrieveProductsByCompanyId(company.getId())));

        return company;
    }

    /**
     * moveToNext starts before the first row, so every row is read and an empty cursor gives an
     * empty list. Only id, name and type are set on each Place.
     */
    private static ArrayList<Place> retrievePlaces(AppgradeDatabase database, long companyId) {
        ArrayList<Place> places = new ArrayList<>();
        Cursor cursor = database.retrievePlaceByCompanyId(companyId);
        while (cursor.moveToNext()) {
            Place place = new Place();
            place.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            place.setName(cursor.getString(cursor.getColumnIndex("name")));
            place.setType(cursor.getString(cursor.getColumnIndex("type")));
            places.add(place);
        }
        cursor.close();
        return places;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * True only for exactly 1. For example, 0 and 2 both give false.
     */
    public boolean isPremium() {
        return premium == 1;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    /**
     * The stand text sent by the server (company_place_name); empty when it sent none.
     */
    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public ArrayList<Place> getPlace() {
        return place;
    }

    /**
     * Replaces the whole list rather than adding to it.
     */
    public void setPlace(ArrayList<Place> place) {
        this.place = place;
    }

    public HashMap<String, List<Entity>> getOnGoings() {
        return onGoings;
    }

    public void setOnGoings(HashMap<String, List<Entity>> onGoings) {
        this.onGoings = onGoings;
    }

    public HashMap<String, List<Entity>> getProducts() {
        return products;
    }

    public void setProducts(HashMap<String, List<Entity>> products) {
        this.products = products;
    }

}
