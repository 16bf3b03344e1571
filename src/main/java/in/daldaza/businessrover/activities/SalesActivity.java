/*
 * Builds a sales order for one customer, one product line at a time, and posts the finished list
 * to the server. The user picks a category and then a product through a search screen. The result
 * fills the selection fields and starts a server fetch of that product's attributes. Attribute
 * choices arrive as bus events and collect in a working list. Add or update turns the selection
 * fields and that list into a Product in the order list, then clears them for the next pick. An
 * edit event from the list adapter loads one line back into the form and records its position,
 * which update and delete then use.
 */
package in.daldaza.businessrover.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.otto.Subscribe;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.adapters.AttributeAdapter;
import in.daldaza.businessrover.adapters.SaveProductAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.errorstatus.ErrorStatusModel;
import in.daldaza.businessrover.models.productattribuute.ProductAttribute;
import in.daldaza.businessrover.models.productattribuute.ProductAttributeModel;
import in.daldaza.businessrover.models.saveproduct.Attribute;
import in.daldaza.businessrover.models.saveproduct.Product;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;
import in.daldaza.businessrover.utilities.BusProvider;
import in.daldaza.businessrover.utilities.Constants;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener for every button, and it subscribes to bus events only
 * between onResume and onPause.
 */
public class SalesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both default to empty when the launching intent lacks them, and customerId is parsed with
     * Integer.valueOf when the order is sent.
     */
    private String customerId = "", customerName = "";
    private RecyclerView recyclerAttribute, recyclerProduct;
    private SaveProductAdapter saveProductAdapter;
    private AttributeAdapter attributeAdapter;
    private TextView productCategoryTv, productTv, serialTv,addProuctTv;
    /**
     * Both search modes open the same activity, so these codes are what tell the two results apart
     * in onActivityResult.
     */
    private static final int REQUESTCODE_PRODUCTCATEGORY = 5,
            REQUESTCODE_PRODUCT = 6;
    /**
     * Set by search results or by setEditProduct, read by add and update, then reset to empty
     * after each saved line. categoryId is parsed as an integer on save.
     */
    private String categoryId = "", categoryName = "", productId = "", productName = "";
    private MaterialEditText quantityEt, descriptionEt,priceEt;
    private String TAG = SalesActivity.class.getSimpleName();
    /**
     * Holds the attribute choices for the product being built. Add and update hand this list to
     * the Product and then replace the field with a new list, so the saved line keeps its own
     * entries.
     */
    private List<Attribute> _attributeList;
    private CardView submitBtn,addProductBtn,addExistingProductBtn,updateExistingProductBtn,deleteExistingProductBtn;
    private LinearLayout editLayout;
    private Product _product;
    /**
     * The order lines shown in recyclerProduct and serialized into the request body; serialTv
     * shows its size plus one.
     */
    private List<Product> _productList = new ArrayList<>();
    private String _description="";
    private ProductAttributeModel productAttributeModel;
    /**
     * Together these choose how onEvent stores an attribute: replace by type only while editing
     * with no attributes loaded since the last edit-layout button, append otherwise.
     */
    private boolean isEdit = false;
    private boolean isNewAttribute = false;
    /**
     * Index of the line chosen by the last edit event; update and delete act on this position.
     */
    private Integer _productListPosition;
    /**
     * Price string from the product search result, shown in priceEt as the editable default.
     */
    private String price="0";
    private Button orderHistoryView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUi must run before setListeners, because the listeners attach to the views it looks
        // up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sales);
        setToolbar();
        getIntentDatas();
        initUi();
        setListeners();
    }
    private void setToolbar(){
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        ImageView toolbarIcon = findViewById(R.id.toolbarIcon);
        toolbarTitle.setText(getString(R.string.title_sales));
    }
    /**
     * All eight targets route to onClick below, which switches on the view id.
     */
    private void setListeners(){
        productCategoryTv.setOnClickListener(this);
        productTv.setOnClickListener(this);
        addProductBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        addExistingProductBtn.setOnClickListener(this);
        updateExistingProductBtn.setOnClickListener(this);
        deleteExistingProductBtn.setOnClickListener(this);
        orderHistoryView.setOnClickListener(this);
    }

    /**
     * getStringExtra returns null for a missing extra, so the null checks keep the empty-string
     * defaults.
     */
    private void getIntentDatas() {
        if (getIntent().getStringExtra("customerId") != null) {
            customerId = getIntent().getStringExtra("customerId");
        }
        if (getIntent().getStringExtra("customerName") != null) {
            customerName = getIntent().getStringExtra("customerName");
        }
    }

    private void initUi() {
        serialTv=findViewById(R.id.serialTv);
        productCategoryTv = findViewById(R.id.productCategoryTv);
        productTv = findViewById(R.id.productTv);
        quantityEt = findViewById(R.id.quantityEt);
        priceEt=findViewById(R.id.priceEt);
        addProductBtn=findViewById(R.id.addProductBtn);
        addExistingProductBtn=findViewById(R.id.addExistingProductBtn);
        updateExistingProductBtn=findViewById(R.id.updateExistingProductBtn);
        deleteExistingProductBtn=findViewById(R.id.deleteExistingProductBtn);
        addProuctTv=findViewById(R.id.addProductTv);
        descriptionEt=findViewById(R.id.descriptionEt);
        submitBtn=findViewById(R.id.submitView);
        editLayout=findViewById(R.id.editLayout);
        recyclerProduct = findViewById(R.id.recyclerProduct);
        recyclerProduct.setHasFixedSize(true);
        recyclerProduct.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerAttribute = findViewById(R.id.recyclerAttribute);
        recyclerAttribute.setHasFixedSize(true);
        recyclerAttribute.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        orderHistoryView=findViewById(R.id.orderHistoryView);
    }

    @Override
    public void onClick(View v) {
        // The three edit-layout buttons clear both edit flags and swap the edit layout back for
        // the plain add button, so later attribute events append again.
        switch (v.getId()) {
            case R.id.productCategoryTv:
                startProductCategoryActivity("productcategory");
                break;
            case R.id.productTv:
                startProductCategoryActivity("product");
                break;
            case R.id.addProductBtn:
                setProductsToAdd();
                break;
            case R.id.addExistingProductBtn:
                // Adds the edited values as a new line and leaves the line that was being edited
                // in the list.
                isEdit = false;
                isNewAttribute = false;
                setProductsToAdd();
                addProductBtn.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                break;
            case R.id.deleteExistingProductBtn:
                isEdit = false;
                isNewAttribute = false;
                setProductsToDelete();
                addProductBtn.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                break;
            case R.id.updateExistingProductBtn:
                isEdit = false;
                isNewAttribute = false;
                setProductsToUpdate();
                addProductBtn.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                break;
            case R.id.submitView:
                // The description is read only at submit time, so text typed earlier is taken as
                // it stands when the button is pressed.
                _description=descriptionEt.getText().toString();
                // An empty order list never reaches the network; only a prompt is shown.
                if (_productList.size()>0) {
                    orderProduct();
                }else{
                    showSnackBar(getString(R.string.add_product),false);
                }
                break;
            case R.id.orderHistoryView:
                startOrderHistoryActivity();
                break;
        }
    }

    private void startOrderHistoryActivity(){
        Intent orderHistoryIntent=new Intent(this,OrderHistoryActivity.class);
        startActivity(orderHistoryIntent);
    }

    private void setProductsToDelete() {
        // List.remove(Object) removes the first element equal to the one at the stored position,
        // not the element by index. The adapter is then rebuilt from the shortened list.
        _productList.remove(_productList.get(_productListPosition));
        setSaveProductAdapter(_productList);
    }

    private void setProductsToUpdate() {
        // An empty productId means no product is selected: the search result was not received, or
        // a previous save already reset the fields.
        if(!productId.isEmpty()) {
            String _quantity = quantityEt.getText().toString().trim(), _price = priceEt.getText().toString().trim();
            _product = new Product();
            _product.setProductName(productName);
            _product.setProductId(Integer.valueOf(productId));
            _product.setAttributes(_attributeList);
            _product.setCategoryName(categoryName);
            _product.setCategoryId(Integer.valueOf(categoryId));
            _product.setQuantity(_quantity);
            _product.setPrice(_price);
            // The edited line is removed and the new one appended, so it moves to the end.
            // Example: with lines [A, B, C], editing position 0 gives [B, C, A'].
            _productList.remove(_productList.get(_productListPosition));
            _productList.add(_product);
            showLog(TAG, _productList.toString());
            setSaveProductAdapter(_productList);
            productName = "";
            productId = "";
            // A fresh list, rather than clear(), keeps the attributes already handed to the saved
            // Product intact.
            _attributeList = new ArrayList<>();
            categoryName = "";
            categoryId = "";
        }else{
            showSnackBar(getString(R.string.select_product),false);
        }
    }

    private void setProductsToAdd() {
        // Same construction as update, but the new line is only appended. Quantity and price are
        // stored as trimmed text with no numeric check.
        if(!productId.isEmpty()) {
            String _quantity = quantityEt.getText().toString().trim(), _price = priceEt.getText().toString().trim();
            _product = new Product();
            _product.setProductName(productName);
            _product.setProductId(Integer.valueOf(productId));
            _product.setAttributes(_attributeList);
            _product.setCategoryName(categoryName);
            _product.setCategoryId(Integer.valueOf(categoryId));
            _product.setQuantity(_quantity);
            _product.setPrice(_price);
            _productList.add(_product);
            showLog(TAG, _productList.toString());
            setSaveProductAdapter(_productList);
            productName = "";
            productId = "";
            _attributeList = new ArrayList<>();
            categoryName = "";
            categoryId = "";
        }else{
            showSnackBar(getString(R.string.select_product),false);
        }

    }

    private void orderProduct() {
        // Only the network check happens here; the list was already checked to be non-empty by
        // onClick.
        if (isNetworkAvailable()) {
            orderProductApi();
        } else {
            showSnackBar(getString(R.string.no_network),false);
        }
    }

    private void orderProductApi() {
        showProgressDialog();
        Gson gson = new Gson();
        // Gson serializes the product list to a JSON string, which is re-parsed into a JSONArray
        // so "products" nests as an array and not as a quoted string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", getPref("_userid"));
            jsonObject.put("customer_id", Integer.valueOf(customerId));
            jsonObject.put("description",_description);
            jsonObject.put("products", new JSONArray(gson.toJson(_productList)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent as raw JSON text with a UTF-8 content type instead of being converted
        // by Retrofit.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        APIService apiService = ServiceGeneratorWithToken.createService(APIService.class, this);
        Call<ErrorStatusModel> call = apiService.order_product(body);
        // enqueue runs the call off the main thread and delivers these callbacks back on it, so
        // they can touch views directly.
        call.enqueue(new Callback<ErrorStatusModel>() {
            @Override
            public void onResponse(@NonNull Call<ErrorStatusModel> call,
                                   @NonNull Response<ErrorStatusModel> response) {
                hideProgressDialog();
                // An unsuccessful HTTP status only hides the progress dialog and shows no message.
                if (response.isSuccessful()) {
                    ErrorStatusModel errorModel = response.body();
                    // Status "1" is the only success value; any other status or an empty body asks
                    // the user to retry.
                    if (errorModel != null && errorModel.getStatus().equals("1")) {
                        showSnackBarRedirection(getString(R.string.order_success),getString(R.string.ok),true);
                    } else {
                        showSnackBar(getResources().getString(R.string.retry_request),false);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ErrorStatusModel> call, @NonNull Throwable t) {
                hideProgressDialog();
                showSnackBar(getResources().getString(R.string.retry_request),false);
            }
        });
    }
    /**
     * The snackbar stays until its action is tapped, which opens order history and closes this
     * screen so the sent order cannot be submitted again from it. Any exception while building it
     * is only printed.
     */
    public void showSnackBarRedirection(String text,String action,boolean isSuccess) {
        try {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE)
                    .setAction(action, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startOrderHistoryActivity();
                            finish();
                        }
                    });

            View sbView = snackbar.getView();
            // snackbar_text is the Material library's id for the snackbar's message view.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);
            if (isSuccess){
                sbView.setBackgroundColor(Color.GREEN);
            }else{
                sbView.setBackgroundColor(Color.RED);
            }
            snackbar.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The "from" extra selects which mode the search screen runs in. Product mode also passes the
     * current categoryId, which is empty if no category has been chosen yet.
     */
    private void startProductCategoryActivity(String key) {
        Intent i = new Intent(this, ProductCategorySearchActivity.class);
        // Any key other than the two handled ones starts nothing.
        if (key.equals("product")) {
            i.putExtra("from", "ProductSearchActivity");
            i.putExtra("categoryId", categoryId);
            startActivityForResult(i, REQUESTCODE_PRODUCT);
        } else if (key.equals("productcategory")) {
            i.putExtra("from", "ProductCategorySearchActivity");
            startActivityForResult(i, REQUESTCODE_PRODUCTCATEGORY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_PRODUCTCATEGORY) {
            if (data != null) {
                categoryId = data.getStringExtra("categoryId");
                categoryName = data.getStringExtra("categoryName");
                showLog(TAG, categoryName);
                productCategoryTv.setText(categoryName);
                // A new category invalidates the product choice, so the product label and fields
                // go back to their empty state.
                productTv.setText(getString(R.string.product));
                productId="";
                productName="";
            }
        } else if (requestCode == REQUESTCODE_PRODUCT) {
            if (data != null) {
                productId  = data.getStringExtra("productId");
                productName = data.getStringExtra("productName");
                // getStringExtra can return null here, which would then be set into priceEt.
                price=data.getStringExtra("price");
                // The product result may carry its own category, which overrides the one chosen
                // earlier and updates its label.
                if (data.getStringExtra("categoryId") != null) {
                    categoryId = data.getStringExtra("categoryId");
                }
                if (data.getStringExtra("categoryName") != null) {
                    categoryName = data.getStringExtra("categoryName");
                    productCategoryTv.setText(categoryName);
                }
                showLog(TAG, productName);
                productTv.setText(productName);
                priceEt.setText(price);
                // A new product discards any attribute choices made for the previous one before
                // its attributes are fetched.
                _attributeList = new ArrayList<>();
                getAttributes();
            }
        }
    }

    private void getAttributes() {
        // With no network the attribute fetch is skipped without any message, and the attribute
        // list stays empty.
        if (isNetworkAvailable()) {
            getAttributesApi();
        }
    }

    private void getAttributesApi() {
        showProgressDialog();
        APIService apiService = ServiceGeneratorWithToken.createService(APIService.class,this);
        // productId is parsed to an integer for the request; it was just set from the product
        // search result.
        Call<ProductAttributeModel> call = apiService.get_productattributes(getPref("_userid", 0), Integer.valueOf(productId));
        call.enqueue(new Callback<ProductAttributeModel>() {
            @Override
            public void onResponse(@NonNull Call<ProductAttributeModel> call, @NonNull Response<ProductAttributeModel> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    productAttributeModel = response.body();
                    setListView();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProductAttributeModel> call, @NonNull Throwable t) {
                hideProgressDialog();
                // Failures only hide the dialog; a timeout is logged and nothing is shown to the
                // user.
                if (t instanceof SocketTimeoutException) {
                    showLog(TAG, "SocketTimeoutException");
                }
            }
        });
    }

    private void setListView() {
        if (productAttributeModel != null) {
            // Status "0", any other status or missing data leaves the attribute list view
            // unchanged.
            switch (productAttributeModel.getStatus()) {
                case "0":
                    break;
                case "1":
                    if (productAttributeModel.getData() != null) {
                        recyclerAttribute.setVisibility(View.VISIBLE);
                        if(_attributeList!=null){
                            _attributeList.clear();
                        }
                        // Freshly loaded attributes force onEvent onto its append path, even if an
                        // edit started earlier.
                        isNewAttribute=true;
                        setAttributeAdapter(productAttributeModel.getData().getAttributes());
                    }
                    break;
            }
        }
    }
    private void setAttributeAdapter(List<ProductAttribute> productAttributeModelList) {
        recyclerAttribute.setVisibility(View.VISIBLE);
        // A new adapter is created on every load rather than updating the old one's data.
        attributeAdapter = new AttributeAdapter(this, productAttributeModelList);
        recyclerAttribute.setAdapter(attributeAdapter);
    }
    /**
     * Rebuilds the order list view after every add, update or delete. Example: with two lines the
     * list is shown at a fixed height, scrolled to index 1, and serialTv reads 3. With none it is
     * hidden and serialTv reads 1.
     */
    private void setSaveProductAdapter(List<Product> productList) {
        if(productList.size()!=0) {
            recyclerProduct.setVisibility(View.VISIBLE);
            saveProductAdapter = new SaveProductAdapter(this, productList);
            recyclerProduct.setAdapter(saveProductAdapter);
            if (productList.size()>1){
                setRecyclerHeight(true);
            }else{
                setRecyclerHeight(false);
            }
            int lastItem = saveProductAdapter.getItemCount() - 1;
            recyclerProduct.scrollToPosition(lastItem);
        }else{
            recyclerProduct.setVisibility(View.GONE);
        }
        serialTv.setText(String.valueOf(productList.size()+1));
    }
    private void setRecyclerHeight(boolean fixedHeight){
        ViewGroup.LayoutParams params = recyclerProduct.getLayoutParams();
        if (fixedHeight){
            // LayoutParams heights are in raw pixels, so 250 is not scaled by screen density.
            params.height = 250;
        }else{
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        recyclerProduct.setLayoutParams(params);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with onPause, so adapter events sent while the screen is not in
        // front are not received here.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
    @Subscribe
    public void onEvent(String tag) {
        showLog(TAG, tag);
        String[] keyTag = tag.split(",");
        if (keyTag[0].equalsIgnoreCase(Constants.TAG_ATTRIBUTEADAPTER)) {
            if(isEdit && !isNewAttribute){
                int attrIndex = -1;
                // The loop has no break, so if several entries share a type, the last one is
                // replaced. A type the product does not have yet is only added.
                for(int i=0;i<_attributeList.size();i++){
                    if(_attributeList.get(i).getType().equals(keyTag[1])){
                        attrIndex = i;
                    }
                }
                showLog(TAG,"attrIndex :"+attrIndex);
                if (attrIndex >= 0) {
                    _attributeList.remove(_attributeList.get(attrIndex));
                }
                Attribute attribute = new Attribute();
                attribute.setType(keyTag[1]);
                attribute.setValue(keyTag[2]);
                _attributeList.add(attribute);
            }else {
                Attribute attribute = new Attribute();
                attribute.setType(keyTag[1]);
                attribute.setValue(keyTag[2]);
                _attributeList.add(attribute);
            }
            showLog(TAG,_attributeList.toString());
        } else if (keyTag[0].equalsIgnoreCase(Constants.TAG_SAVEPRODUCTADAPTER)) {
            // Only the "edit" action is handled; any other save-product action is ignored.
            if(keyTag[1].equals("edit")){
                isEdit = true;
                // The third field is parsed as the list index; it is kept in a field so the later
                // update or delete buttons act on this line.
                _productListPosition = Integer.valueOf(keyTag[2]);
                setEditProduct(_productListPosition);
                showLog(TAG,"position :"+_productListPosition);
            }
        }
    }
    /**
     * Fills the form and the selection fields from one order line, so a following update, add or
     * delete works from that line's values. It also swaps the add button for the edit layout.
     */
    private void setEditProduct(Integer position){
        addProductBtn.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        productTv.setText(_productList.get(position).getProductName());
        productCategoryTv.setText(_productList.get(position).getCategoryName());
        quantityEt.setText(_productList.get(position).getQuantity());
        priceEt.setText(_productList.get(position).getPrice());
        productName = _productList.get(position).getProductName();
        productId = String.valueOf(_productList.get(position).getProductId());
        // A copy of the product's stored attribute list becomes the working list, so the replace
        // path in onEvent changes the saved entry only when it is updated.
        _attributeList = new ArrayList<>(_productList.get(position).getAttributes());
        // Category name and id are restored too, because update and add parse categoryId and would
        // fail on the empty value left by the last save.
        categoryName = _productList.get(position).getCategoryName();
        categoryId = String.valueOf(_productList.get(position).getCategoryId());
    }
}
