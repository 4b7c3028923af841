/*
 * Keeps the app's local SQLite store of shop lists, products, categories, queued orders, locations
 * and transactions, turning model objects into rows and back. getInstance gives one helper per
 * process, and SQLiteOpenHelper runs createTable through onCreate the first time the file is
 * opened. Save methods turn models or JSON into ContentValues and insert them. List methods read
 * every row with a cursor and rebuild models by column position, so they depend on the column
 * order set in createTable. Queued locations, orders and offline transactions are read in full,
 * then deleted one row at a time by id. Several methods close the helper's connection, and the
 * next getWritableDatabase call reopens it.
 */
package com.ralrolia.telepathy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.model.CurrentLocationModel;
import com.ralrolia.telepathy.model.ModelData;
import com.ralrolia.telepathy.model.NewOrderModel;
import com.ralrolia.telepathy.model.OfflineTransactionModel;
import com.ralrolia.telepathy.model.ProductCategoryList;
import com.ralrolia.telepathy.model.ProductChild;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper so the framework creates the file on first open and calls onUpgrade
 * when DATABASE_VERSION rises.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "SalesTracking";

    /**
     * Set only by getInstance; the public constructor can still build further helpers that leave
     * this field alone.
     */
    private static DatabaseHandler sInstance;

    /**
     * Connection opened by getInstance and closed by close; every other method declares a local db
     * that shadows this field, so they never read it.
     */
    private static SQLiteDatabase db;

    /**
     * Directory that checkDataBase joins with DATABASE_NAME to look for an existing file.
     */
    private static String DATABASE_PATH = "/data/data/com.ralrolia.salestracking/databases/";

    /******************************************************
                            BeatList Plan
     *******************************************************/

    // Table names
    public static final String TABLE_BEATPLAN = "beat_plan_list";
    public static final String TABLE_CUSTOM_BEATPLAN = "custom_beat_plan_list";
    public static final String TABLE_PRODUCT = "product_list";
    public static final String TABLE_CATEGORY = "category_list";
    /**
     * Rows here are read by getNewOrderFromDB and removed one at a time by deleteNewOrder.
     */
    public static final String TABLE_NEW_ORDER = "new_order";
    public static final String TABLE_OFFLINE_LOCATION = "offline_location";
    public static final String TABLE_OFFLINE_TRANSACTION ="offline_transaction";
    /**
     * Written by saveDailyTransactionList, with the same two columns as the offline transaction
     * table.
     */
    public static final String TABLE_DAILY_TRANSACTION ="daily_transaction";

    // New Order Shop Table Columns names
    public static final String SHOP_ID = "shop_id";
    private static final String USER_ID = "user_id";
    private static final String ORDER_VISIT_TYPE = "order_visit_type";
    private static final String ORDER_FORM = "order_form";
    /**
     * Primary key of the new order table; SQLite assigns it because saveNewOrderToDB never sets
     * it.
     */
    public static final String NEW_ORDER_ID="new_order_id";

    // Location Table Columns names
    private static final String LOCATION_ID = "location_id";
    private static final String LOCATION_LATITUDE = "location_latitude";
    private static final String LOCATION_LONGITUDE="location_longitude";
    public static final String LOCATION_TIME = "location_time";

    // Shops Table Columns names
    private static final String SHOP_NAME = "shop_name";
    private static final String SHOP_OWNER_NAME = "shop_owner_name";
    private static final String SHOP_ADDRESS = "shop_address";
    private static final String SHOP_EMAIL = "shop_email";
    private static final String SHOP_CONTACT1 = "shop_contactone";
    private static final String SHOP_CONTACT2 = "shop_contacttwo";
    private static final String SHOP_LAT_LONG = "shop_lat_long";
    private static final String SHOP_IS_VISITED = "shop_is_visited";
    /**
     * Set to "Online" by updateTypeInDB and to the model's type by updateShopToDB and
     * insertNewShopInDB; saveCustomBeatList and saveBeatList leave it null.
     */
    public static final String SHOP_UPDATE_TYPE="shop_update_type";


    private static final String PRODUCT_ID = "product_id";
    private static final String PRODUCT_NAME = "product_name";
    private static final String PRODUCT_CODE = "product_code";
    private static final String PRODUCT_PRICE = "product_price";
    private static final String PRODUCT_STATUS = "product_status";
    private static final String PRODUCT_PARENT = "product_parent";
    /**
     * Holds a JSON array of ModelData, which getProductPrice, getAllProducts and getAllModel parse
     * with Gson.
     */
    private static final String PRODUCT_MODELS_BLOB = "product_models_blob";
    private static final String PRODUCT_TYPE = "product_type";

    private static final String CATEGORY_ID = "category_id";
    /**
     * One ProductCategoryList per row as Gson JSON, written by saveCategoryList and read back by
     * getCategories.
     */
    private static final String CATEGORY_MODELS_BLOB = "category_models_blob";

    private static final String COLUMN_TRANSACTION_ID = "transaction_id";
    /**
     * The JSONObject text is stored whole; both transaction tables use this column.
     */
    private static final String COLUMN_TRANSACTION_BLOB = "transaction_blob";


    /**
     * Builds the single helper on first use and opens its writable connection once. It is
     * synchronized so two threads calling at the same moment cannot each create one. Later calls
     * return the same helper, whatever context they pass.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DatabaseHandler(context.getApplicationContext());
            db = sInstance.getWritableDatabase();
        }
        return sInstance;
    }

    public DatabaseHandler(Context context) {
        // A null cursor factory means the default is used; the stored version compared with
        // DATABASE_VERSION decides whether onCreate or onUpgrade runs when the file is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs once, when getReadableDatabase or getWritableDatabase finds no file and creates it.
        createTable(db);
    }

    /**
     * Closes the connection that getInstance opened into the static field, if getInstance has run,
     * and the helper's current connection, which a save method may have reopened.
     */
    @Override
    public synchronized void close() {
        if (sInstance != null) {
            db.close();
        }
        super.close();
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_BEATPLAN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEW_ORDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEATPLAN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_TRANSACTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DAILY_TRANSACTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);


        // Recreates all eight tables after the drops above, so an upgrade keeps the schema but
        // loses every stored row.
        onCreate(db);
    }

    // Creating Tables
    public void createTable(SQLiteDatabase db){

        // LONG matches none of SQLite's affinity keywords, so LONG columns get NUMERIC affinity.
        // Text that reads as a number is stored as a number and comes back through getString in
        // numeric form, for example "0123" as "123". Contact numbers are TEXT so they keep their
        // leading zero or plus sign.
        String CREATE_CUSTOM_BEATPLAN_TABLE = "CREATE TABLE " + TABLE_CUSTOM_BEATPLAN + "(" + SHOP_ID
                + " INTEGER PRIMARY KEY," + SHOP_NAME + " TEXT," + SHOP_OWNER_NAME + " TEXT,"
                + SHOP_ADDRESS + " TEXT," + SHOP_EMAIL + " TEXT,"
                + SHOP_CONTACT1 + " TEXT," + SHOP_CONTACT2 + " TEXT," + SHOP_LAT_LONG + " LONG,"+ SHOP_UPDATE_TYPE + " TEXT,"+SHOP_IS_VISITED + " TEXT" + 
                ")";

        // Both shop tables keep this column order, shop_id at 0 through shop_is_visited at 9, and
        // every shop reader indexes by those positions. A shop_lat_long value that is not a
        // well-formed number, such as one holding a comma, is kept as text despite the LONG type.
        String CREATE_BEATPLAN_TABLE = "CREATE TABLE " + TABLE_BEATPLAN + "(" + SHOP_ID
                + " INTEGER PRIMARY KEY," + SHOP_NAME + " TEXT," + SHOP_OWNER_NAME + " TEXT,"
                + SHOP_ADDRESS + " TEXT," + SHOP_EMAIL + " TEXT,"
                + SHOP_CONTACT1 + " TEXT," + SHOP_CONTACT2 + " TEXT," + SHOP_LAT_LONG + " LONG," + SHOP_UPDATE_TYPE + " TEXT," +  SHOP_IS_VISITED + " TEXT" +")";

        // Readers use position 0 for id, 1 for name, 3 for price, 6 for the models blob and 7 for
        // type, so any new column belongs at the end.
        String CREATE_PRODUCT_TABLE = "CREATE TABLE " + TABLE_PRODUCT + "(" + PRODUCT_ID
                + " INTEGER PRIMARY KEY," + PRODUCT_NAME + " TEXT," + PRODUCT_CODE + " TEXT,"
                + PRODUCT_PRICE + " TEXT," + PRODUCT_STATUS + " TEXT,"
                + PRODUCT_PARENT + " TEXT," + PRODUCT_MODELS_BLOB + " TEXT," + PRODUCT_TYPE + " TEXT" +")";

        // category_id is filled by SQLite. After deleteTable empties the table, three saved
        // categories get ids 1, 2 and 3 again, because without AUTOINCREMENT the next rowid is one
        // more than the largest one present.
        String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_CATEGORY + "(" + CATEGORY_ID
                + " INTEGER PRIMARY KEY," +CATEGORY_MODELS_BLOB + " TEXT" +")";

        // The primary key is the last column, which getNewOrderFromDB reads at index 4. shop_id is
        // a plain INTEGER here, so one shop can have several stored orders.
        String CREATE_NEW_ORDER_TABLE = "CREATE TABLE " + TABLE_NEW_ORDER + "(" + SHOP_ID
                + " INTEGER," + USER_ID + " TEXT," + ORDER_FORM + " TEXT,"
                + ORDER_VISIT_TYPE + " TEXT," + NEW_ORDER_ID + " INTEGER PRIMARY KEY" +")";

        // getLocationToSendToServer reads latitude, longitude and time through getString at
        // positions 1 to 3.
        String CREATE_LOCATION_TABLE = "CREATE TABLE " + TABLE_OFFLINE_LOCATION + "(" + LOCATION_ID
                + " INTEGER PRIMARY KEY," + LOCATION_LATITUDE + " LONG," + LOCATION_LONGITUDE + " LONG,"
                + LOCATION_TIME + " LONG" + ")";

        String CREATE_TRANSACTION_TABLE = "CREATE TABLE " + TABLE_OFFLINE_TRANSACTION + "(" + COLUMN_TRANSACTION_ID
                + " INTEGER PRIMARY KEY," + COLUMN_TRANSACTION_BLOB + " TEXT" +")";

        String CREATE_DAILY_TRANSACTION_TABLE = "CREATE TABLE " + TABLE_DAILY_TRANSACTION + "(" + COLUMN_TRANSACTION_ID
                + " INTEGER PRIMARY KEY," + COLUMN_TRANSACTION_BLOB + " TEXT" +")";

        db.execSQL(CREATE_NEW_ORDER_TABLE);
        db.execSQL(CREATE_CUSTOM_BEATPLAN_TABLE);
        db.execSQL(CREATE_PRODUCT_TABLE);
        db.execSQL(CREATE_LOCATION_TABLE);
        db.execSQL(CREATE_BEATPLAN_TABLE);
        db.execSQL(CREATE_TRANSACTION_TABLE);
        db.execSQL(CREATE_DAILY_TRANSACTION_TABLE);
        db.execSQL(CREATE_CATEGORY_TABLE);
    }

    public void createDataBase() throws IOException{
        // checkDataBase looks for the file directly. When the file cannot be opened,
        // getReadableDatabase creates it and onCreate builds the tables.
        boolean dbExist = checkDataBase();

        if(!dbExist){
            this.getReadableDatabase();
        }
    }

    //checks and DB is already exist or not
    private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            // A read-only open throws SQLiteException when the file is absent, which leaves
            // checkDB null; that null is the not-found signal.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        }catch(SQLiteException e){
            //database does't exist yet.
        }

        if(checkDB != null){
            checkDB.close();
        }

        return checkDB != null ? true : false;
    }

    /**
     * Turns each row's blob at index 1 back into a ProductCategoryList with Gson. A row that fails
     * to parse stops the loop, and the categories already read are still returned.
     */
    public List<ProductCategoryList> getCategories(){

        ArrayList<ProductCategoryList> productCategoryLists = new ArrayList<>();
        ProductCategoryList productCategoryList = new ProductCategoryList();

        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORY;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                do {
                    Gson gson = new Gson();
                    ProductCategoryList category = gson.fromJson(cursor.getString(1),
                            ProductCategoryList.class);
                    productCategoryLists.add(category);
                    Log.d("", "");

                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return productCategoryLists;
    }

    /**
     * Replaces the whole category set. deleteTable empties the table and closes the connection,
     * and getWritableDatabase then reopens it for the inserts. An empty list leaves the table
     * empty.
     */
    public void saveCategoryList(List<ProductCategoryList> categoryList){

        deleteTable(TABLE_CATEGORY);

        SQLiteDatabase db = this.getWritableDatabase();
        for (int i=0; i<categoryList.size(); i++){
            ContentValues values = new ContentValues();
            Gson gson = new Gson();
            String inputString = gson.toJson(categoryList.get(i));

            values.put(CATEGORY_MODELS_BLOB, inputString);
            db.insert(TABLE_CATEGORY, null, values);
        }
        db.close();
    }

    /**
     * Looks up one product row and fills a ModelData from its id, name, price and parsed models
     * array. When no row matches, the new ModelData comes back with nothing set.
     */
    public ModelData getProductPrice(String productId){

        // The id is bound as text, and SQLite applies the column's integer affinity to it before
        // comparing, so "42" matches product_id 42.
        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCT + " WHERE "+PRODUCT_ID+"=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(productId)});
        ModelData modelData=new ModelData();
        try {
            if (cursor.moveToFirst()) {
                modelData.setId(cursor.getString(0));
                modelData.setName(cursor.getString(1));

                Gson gson = new Gson();
                ArrayList<ModelData> models = gson.fromJson(cursor.getString(6),
                        new TypeToken<List<ModelData>>(){}.getType());
                modelData.setModels(models);
                modelData.setPrice(cursor.getString(3));
            }
        }finally {
            cursor.close();
        }
        return modelData;
    }

    /**
     * Appends one order row. SQLite assigns its new_order_id, which is the value deleteNewOrder
     * later takes.
     */
    public void saveNewOrderToDB(NewOrderModel newOrderModel){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(SHOP_ID, newOrderModel.getShopId()); // Shop Id
        values.put(USER_ID, newOrderModel.getUserId()); // User Id
        values.put(ORDER_FORM, newOrderModel.getFormDetails());
        values.put(ORDER_VISIT_TYPE, newOrderModel.getVisitType());

        // Inserting Row
        db.insert(TABLE_NEW_ORDER, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Marks the custom list row with this id as "Online"; when no row has that id, nothing
     * changes.
     */
    public void updateTypeInDB(BeatListItem item){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SHOP_UPDATE_TYPE,"Online");
        db.update(TABLE_CUSTOM_BEATPLAN, cv,SHOP_ID +"= ?", new String[]{item.getId()});
    }

    /**
     * With flag true the table is emptied first, so the list replaces it. With flag false the rows
     * are appended, and a shop whose id already exists breaks the primary key: insert returns -1
     * without throwing, and the stored row stays as it was.
     */
    public void saveCustomBeatList (List<BeatListItem> shopArrayList,boolean flag){

        if (flag)
        deleteTable(TABLE_CUSTOM_BEATPLAN);

        SQLiteDatabase db = this.getWritableDatabase();
        for (int i=0; i<shopArrayList.size(); i++){
            ContentValues values = new ContentValues();
            values.put(SHOP_ID, shopArrayList.get(i).getId()); // Shop Id
            values.put(SHOP_NAME, shopArrayList.get(i).getShopName()); // Shop Name
            values.put(SHOP_OWNER_NAME, shopArrayList.get(i).getOwner()); // owner Name
            values.put(SHOP_ADDRESS, shopArrayList.get(i).getAddress()); // Address
            values.put(SHOP_EMAIL, shopArrayList.get(i).getEmail()); // Email
            values.put(SHOP_CONTACT1, shopArrayList.get(i).getContact1()); // Contact1
            values.put(SHOP_CONTACT2, shopArrayList.get(i).getContact2()); // Contact2
            values.put(SHOP_LAT_LONG, shopArrayList.get(i).getLoc()); // ShopLat_Long
            values.put(SHOP_IS_VISITED,shopArrayList.get(i).getIs_visited());  // Shop visited or not

            // Inserting Row
            db.insert(TABLE_CUSTOM_BEATPLAN, null, values);
        }
        db.close(); // Closing database connection
    }

    /**
     * Follows the same replace-or-append rule as saveCustomBeatList, on the beat plan table.
     */
    public void saveBeatList (List<BeatListItem> shopArrayList,boolean flag){

        if(flag)
        deleteTable(TABLE_BEATPLAN);

        SQLiteDatabase db = this.getWritableDatabase();
        for (int i=0; i<shopArrayList.size(); i++){
            ContentValues values = new ContentValues();
            values.put(SHOP_ID, shopArrayList.get(i).getId()); // Shop Id
            values.put(SHOP_NAME, shopArrayList.get(i).getShopName()); // Shop Name
            values.put(SHOP_OWNER_NAME, shopArrayList.get(i).getOwner()); // owner Name
            values.put(SHOP_ADDRESS, shopArrayList.get(i).getAddress()); // Address
            values.put(SHOP_EMAIL, shopArrayList.get(i).getEmail()); // Email
            values.put(SHOP_CONTACT1, shopArrayList.get(i).getContact1()); // Contact1
            values.put(SHOP_CONTACT2, shopArrayList.get(i).getContact2()); // Contact2
            values.put(SHOP_LAT_LONG, shopArrayList.get(i).getLoc()); // ShopLat_Long
            values.put(SHOP_LAT_LONG, shopArrayList.get(i).getLoc());
            values.put(SHOP_IS_VISITED,shopArrayList.get(i).getIs_visited());

            // Inserting Row
            db.insert(TABLE_BEATPLAN, null, values);
        }
        db.close(); // Closing database connection
    }

    /**
     * Copies one custom list shop into the beat plan, marked visited. Both updates run before the
     * insert. When the shop is already in the beat plan, the insert conflicts on shop_id and
     * changes nothing, so the update is what marks that row visited.
     */
    public void saveCustomShopToBeatPlan (String shopId){

        BeatListItem beatListItem=getShop(shopId);
        changeIsVisited(shopId);
        changeIsVisitedBeatPlan(shopId);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SHOP_ID, beatListItem.getId()); // Shop Id
        values.put(SHOP_NAME, beatListItem.getShopName()); // Shop Name
        values.put(SHOP_OWNER_NAME, beatListItem.getOwner()); // owner Name
        values.put(SHOP_ADDRESS, beatListItem.getAddress()); // Address
        values.put(SHOP_EMAIL, beatListItem.getEmail()); // Email
        values.put(SHOP_CONTACT1, beatListItem.getContact1()); // Contact1
        values.put(SHOP_CONTACT2, beatListItem.getContact2()); // Contact2
        values.put(SHOP_LAT_LONG, beatListItem.getLoc()); // ShopLat_Long
        values.put(SHOP_IS_VISITED,"1");

        // Inserting Row
        db.insert(TABLE_BEATPLAN, null, values);

        db.close(); // Closing database connection
    }

    /**
     * Sets the visited flag to "1" on the custom list row and leaves the connection open for the
     * insert that follows in saveCustomShopToBeatPlan.
     */
    private void changeIsVisited(String id){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(SHOP_IS_VISITED,"1");
        db.update(TABLE_CUSTOM_BEATPLAN, cv,SHOP_ID +"= ?", new String[]{id});
    }

    private void changeIsVisitedBeatPlan(String id){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(SHOP_IS_VISITED,"1");
        db.update(TABLE_BEATPLAN, cv,SHOP_ID +"= ?", new String[]{id});
    }

    /**
     * Returns every stored transaction with its SQLite-assigned id and JSON text;
     * deleteOfflineTransaction takes that id to remove the row.
     */
    public ArrayList<OfflineTransactionModel> getOfflineTransaction(){

        ArrayList<OfflineTransactionModel> offlineTransactionModels = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_OFFLINE_TRANSACTION;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                do {
                    OfflineTransactionModel offlineModel = new OfflineTransactionModel();
                    offlineModel.setId(cursor.getString(0));
                    offlineModel.setTransaction(cursor.getString(1));
                    offlineTransactionModels.add(offlineModel);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return offlineTransactionModels;
    }

    /**
     * Stores the JSONObject as its string form, so a reader gets text that it must parse again;
     * transaction_id is assigned by SQLite.
     */
    public void saveOfflineTransaction(JSONObject jsonObject){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COLUMN_TRANSACTION_BLOB, jsonObject.toString());

        // Inserting Row
        db.insert(TABLE_OFFLINE_TRANSACTION, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }
    /**
     * Stores rows the same way as saveOfflineTransaction, but in the daily table;
     * getOfflineTransaction and deleteOfflineTransaction act only on the other table.
     */
    public void saveDailyTransactionList(JSONObject jsonObject){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COLUMN_TRANSACTION_BLOB, jsonObject.toString());

        // Inserting Row
        db.insert(TABLE_DAILY_TRANSACTION, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }

    /**
     * Overwrites the editable fields of the custom list row with this id. shop_is_visited keeps
     * its value, and an unknown id updates no row and inserts nothing.
     */
    public void updateShopToDB(BeatListItem model){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(SHOP_NAME,model.getShopName());
        cv.put(SHOP_OWNER_NAME,model.getOwner());
        cv.put(SHOP_ADDRESS,model.getAddress());
        cv.put(SHOP_EMAIL,model.getEmail());
        cv.put(SHOP_CONTACT1,model.getContact1());
        cv.put(SHOP_CONTACT2,model.getContact2());
        cv.put(SHOP_LAT_LONG,model.getLoc());
        cv.put(SHOP_UPDATE_TYPE,model.getType());

        db.update(TABLE_CUSTOM_BEATPLAN,cv,SHOP_ID +"= ?", new String[]{model.getId()});
    }

    /**
     * Adds a custom shop without a shop_id, so SQLite gives it the next rowid, for example 8 when
     * the largest id is 7. shop_is_visited stays null.
     */
    public void insertNewShopInDB(BeatListItem model){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(SHOP_NAME,model.getShopName());
        cv.put(SHOP_OWNER_NAME,model.getOwner());
        cv.put(SHOP_ADDRESS,model.getAddress());
        cv.put(SHOP_EMAIL,model.getEmail());
        cv.put(SHOP_CONTACT1,model.getContact1());
        cv.put(SHOP_CONTACT2,model.getContact2());
        cv.put(SHOP_LAT_LONG,model.getLoc());
        cv.put(SHOP_UPDATE_TYPE,model.getType());

        db.insert(TABLE_CUSTOM_BEATPLAN, null, cv);
    }

    /**
     * Adds one location row; SQLite assigns location_id, and deleteLocationAfterSync uses that id
     * as its key.
     */
    public void saveLocationToDB(CurrentLocationModel currentLocationModel){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(LOCATION_LATITUDE,currentLocationModel.getLatitude());
        cv.put(LOCATION_LONGITUDE,currentLocationModel.getLongitude());
        cv.put(LOCATION_TIME,currentLocationModel.getTime());

        db.insert(TABLE_OFFLINE_LOCATION, null, cv);
    }

    /**
     * Reads every stored location by column position: id at 0, then latitude, longitude and time.
     * A read error stops the loop, and the rows collected so far are returned.
     */
    public ArrayList<CurrentLocationModel> getLocationToSendToServer(){

        ArrayList<CurrentLocationModel> locationModelArrayList=new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_OFFLINE_LOCATION;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                do {
                    CurrentLocationModel currentLocationModel=new CurrentLocationModel();
                    currentLocationModel.setLocationID(cursor.getString(0));
                    currentLocationModel.setLatitude(cursor.getString(1));
                    currentLocationModel.setLongitude(cursor.getString(2));
                    currentLocationModel.setTime(cursor.getString(3));
                    locationModelArrayList.add(currentLocationModel);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return locationModelArrayList;
    }

    /**
     * Removes one order by new_order_id. The id is bound as text and compared after integer
     * affinity is applied, and an id with no row deletes nothing.
     */
    public void deleteNewOrder(String orderId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_NEW_ORDER+" WHERE "+NEW_ORDER_ID+"=?", new Object[]{String.valueOf(orderId)});
        db.close();
    }

    /**
     * Deletes the single location row with this id, using the same text-to-integer comparison as
     * deleteNewOrder.
     */
    public void deleteLocationAfterSync(String locationID){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_OFFLINE_LOCATION+" WHERE "+LOCATION_ID+"=?", new Object[]{String.valueOf(locationID)});
        db.close();
    }

    /**
     * Deletes the single offline transaction row with this id.
     */
    public void deleteOfflineTransaction(String transactionID){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_OFFLINE_TRANSACTION+" WHERE "+COLUMN_TRANSACTION_ID+"=?", new Object[]{String.valueOf(transactionID)});
        db.close();
    }

    /**
     * Rebuilds each order by position: shop, user, form, visit type, then the order id at 4, which
     * matches the column order in createTable.
     */
    public ArrayList<NewOrderModel> getNewOrderFromDB(){

        ArrayList<NewOrderModel> newOrderArrayList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_NEW_ORDER;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                do {
                    NewOrderModel newOrderModel=new NewOrderModel();

                    newOrderModel.setShopId(cursor.getString(0));
                    newOrderModel.setUserId(cursor.getString(1));
                    newOrderModel.setFormDetails(cursor.getString(2));
                    newOrderModel.setVisitType(cursor.getString(3));
                    newOrderModel.setOrderId(cursor.getString(4));

                    newOrderArrayList.add(newOrderModel);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return newOrderArrayList;
    }

    /**
     * Runs the caller's SQL as given and maps columns 0 to 9 like the shop tables, so the query
     * must return the ten shop columns in table order, as SELECT * on either shop table does.
     */
    public ArrayList<BeatListItem> getShopForDescriptionFromDB(String query){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<BeatListItem> beatListItemArrayList = new ArrayList<>();
        try{
            if (cursor.moveToFirst()) {
                do {
                    BeatListItem beatListItem=new BeatListItem();
                    beatListItem.setId(cursor.getString(0));
                    beatListItem.setShopName(cursor.getString(1));
                    beatListItem.setOwner(cursor.getString(2));
                    beatListItem.setAddress(cursor.getString(3));
                    beatListItem.setEmail(cursor.getString(4));
                    beatListItem.setContact1(cursor.getString(5));
                    beatListItem.setContact2(cursor.getString(6));
                    beatListItem.setLoc(cursor.getString(7));
                    beatListItem.setType(cursor.getString(8));
                    beatListItem.setIs_visited(cursor.getString(9));

                    beatListItemArrayList.add(beatListItem);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return beatListItemArrayList;
    }

    /**
     * Lists every custom shop; update_type at index 8 is null for rows written by
     * saveCustomBeatList.
     */
    public ArrayList<BeatListItem> getCustomBeatPlanFromDB(){

        ArrayList<BeatListItem> beatListItems = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_CUSTOM_BEATPLAN;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                do {
                    BeatListItem beatListItem=new BeatListItem();
                    beatListItem.setId(cursor.getString(0));
                    beatListItem.setShopName(cursor.getString(1));
                    beatListItem.setOwner(cursor.getString(2));
                    beatListItem.setAddress(cursor.getString(3));
                    beatListItem.setEmail(cursor.getString(4));
                    beatListItem.setContact1(cursor.getString(5));
                    beatListItem.setContact2(cursor.getString(6));
                    beatListItem.setLoc(cursor.getString(7));
                    beatListItem.setType(cursor.getString(8));
                    beatListItem.setIs_visited(cursor.getString(9));

                    beatListItems.add(beatListItem);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return beatListItems;
    }

    /**
     * Looks up a custom list shop by id. With no match it returns a new empty BeatListItem rather
     * than null, so saveCustomShopToBeatPlan always gets an object.
     */
    public BeatListItem getShop (String shopID){

        String selectQuery = "SELECT  * FROM " + TABLE_CUSTOM_BEATPLAN + " WHERE "+SHOP_ID+"=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(shopID)});
        BeatListItem beatListItem=new BeatListItem();
        try {
            if (cursor.moveToFirst()) {
                beatListItem.setId(cursor.getString(0));
                beatListItem.setShopName(cursor.getString(1));
                beatListItem.setOwner(cursor.getString(2));
                beatListItem.setAddress(cursor.getString(3));
                beatListItem.setEmail(cursor.getString(4));
                beatListItem.setContact1(cursor.getString(5));
                beatListItem.setContact2(cursor.getString(6));
                beatListItem.setLoc(cursor.getString(7));
                beatListItem.setType(cursor.getString(8));
                beatListItem.setIs_visited(cursor.getString(9));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }

        return beatListItem;
    }

    /**
     * Lists every beat plan shop, using the same column positions as the custom list readers.
     */
    public ArrayList<BeatListItem> getBeatPlanFromDB(){

        ArrayList<BeatListItem> beatListItems = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_BEATPLAN;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                do {
                    BeatListItem beatListItem=new BeatListItem();
                    beatListItem.setId(cursor.getString(0));
                    beatListItem.setShopName(cursor.getString(1));
                    beatListItem.setOwner(cursor.getString(2));
                    beatListItem.setAddress(cursor.getString(3));
                    beatListItem.setEmail(cursor.getString(4));
                    beatListItem.setContact1(cursor.getString(5));
                    beatListItem.setContact2(cursor.getString(6));
                    beatListItem.setLoc(cursor.getString(7));
                    beatListItem.setType(cursor.getString(8));
                    beatListItem.setIs_visited(cursor.getString(9));

                    beatListItems.add(beatListItem);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return beatListItems;
    }

    /**
     * Tells whether the beat plan table, not the custom list, already holds a shop with this id,
     * by checking whether any row matches.
     */
    public boolean CheckIsDataAlreadyInDBorNot(String fieldValue) {
        SQLiteDatabase sqldb = this.getWritableDatabase();
        String Query = "Select * from " + TABLE_BEATPLAN + " where " + DatabaseHandler.SHOP_ID + " = ?";

        Cursor cursor = sqldb.rawQuery(Query, new String[]{String.valueOf(fieldValue)});
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Builds one ProductChild per product row from its id, its name and its type at index 7. There
     * is no catch, so a Gson parse failure is thrown to the caller after finally closes the
     * cursor.
     */
    public ArrayList<ProductChild> getAllProducts(){

        ArrayList<ProductChild> productList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCT;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    ProductChild product = new ProductChild();

                    product.setId(cursor.getString(0));
                    product.setName(cursor.getString(1));
                    product.setType(cursor.getString(7));

                    // Models are parsed but not attached to the product
                    Gson gson = new Gson();
                    ArrayList<ModelData> models = gson.fromJson(cursor.getString(6),
                            new TypeToken<List<ModelData>>(){}.getType());

                    productList.add(product);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        return productList;
    }

    /**
     * Filters on product_id, the primary key, so the list holds at most one ModelData, carrying
     * that product's parsed models array.
     */
    public ArrayList<ModelData> getAllModel(String id) {

        ArrayList<ModelData> productList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCT + " WHERE "+PRODUCT_ID+"=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    ModelData modelData = new ModelData();

                    modelData.setName(cursor.getString(1));
                    modelData.setId(cursor.getString(0));

                    Gson gson = new Gson();
                    ArrayList<ModelData> models = gson.fromJson(cursor.getString(6),
                            new TypeToken<List<ModelData>>(){}.getType());

                    modelData.setModels(models);

                    productList.add(modelData);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        return productList;
    }

    /**
     * Empties the named table but keeps its schema, then closes the connection. The name is joined
     * into the SQL, so it must be one of the TABLE_ constants. Returns true only when the DELETE
     * ran; an exception is logged and gives false.
     */
    public Boolean deleteTable(String tableName) {
        Boolean isSuccess = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            db.execSQL("delete from " + tableName);
            db.close();
            isSuccess = true;
            Log.d("DELETE table", "Delete is success");
        }catch (Exception e){
            e.printStackTrace();
            Log.d("DELETE table", "Delete is failed");
        }
        return isSuccess;
    }
}
