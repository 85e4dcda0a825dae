/*
 * Shows a profile screen with a swipeable image pager and its page counter, a circular avatar
 * loaded with Glide, and a like button that toggles a tint. onCreate binds the views, then wires
 * the pager, then the click handlers, then loads the avatar. Every later step uses fields that
 * initViews sets, so initViews has to run first.
 */
package com.dalvivo.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.dalvivo.user.adapter.ImagePagerAdapter;

import java.util.Arrays;
import java.util.List;

public class PersonalDetails extends AppCompatActivity {

    // 视图
    private ViewPager2 viewPagerImages;
    private TextView tvPageIndicator, tvUsername, tvAge;
    private ImageView ivAvatar,ivLike;
    private TextView tvHeight, tvWeight;

    /**
     * Starts false and flips on each tap. It is kept only in this activity instance, so it begins
     * false again whenever the screen is created anew.
     */
    private boolean isLiked = false;

    private LinearLayout btnLike;

    // 图片数据
    private List<String> imageUrls = Arrays.asList(
            "https://img2.baidu.com/it/u=135240284,2285227913&fm=253&app=138&f=JPEG?w=800&h=836",
            "https://img1.baidu.com/it/u=3432355415,569154821&fm=253&app=138&f=JPEG?w=800&h=1067",
            "https://img2.baidu.com/it/u=1051812457,1318437531&fm=253&fmt=auto&app=120&f=JPEG?w=547&h=1073",
            "https://img2.baidu.com/it/u=1051812457,1318437531&fm=253&fmt=auto&app=120&f=JPEG?w=547&h=1073",
            "https://img2.baidu.com/it/u=1051812457,1318437531&fm=253&fmt=auto&app=120&f=JPEG?w=547&h=1073"
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById only finds views in the
        // current content view.
        setContentView(R.layout.activity_personal_details);

        initViews();
        setupViewPager();
        setupClickListeners();
        loadData();
    }

    private void initViews() {
        viewPagerImages = findViewById(R.id.viewPager_images);
        tvPageIndicator = findViewById(R.id.tv_page_indicator);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvUsername = findViewById(R.id.tv_username);
        tvAge = findViewById(R.id.tv_age);
        tvHeight = findViewById(R.id.tv_height);
        tvWeight = findViewById(R.id.tv_weight);
        btnLike = findViewById(R.id.btn_like);
        ivLike = findViewById(R.id.iv_like);

    }

    /**
     * The adapter and the counter both read imageUrls, so the counter's total always equals the
     * number of pages.
     */
    private void setupViewPager() {
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUrls);
        viewPagerImages.setAdapter(adapter);

        // 监听页面变化更新指示器
        viewPagerImages.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third page of five shows "3/5".
                tvPageIndicator.setText((position + 1) + "/" + imageUrls.size());
            }
        });

        // 初始指示器
        tvPageIndicator.setText("1/" + imageUrls.size());
    }

    private void setupClickListeners() {
        // Closing the activity returns to the previous screen.
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        btnLike.setOnClickListener(v -> {
            // The icon is tinted with a color filter, so the same image turns pink when liked and
            // gray when not.
            isLiked = !isLiked;
            if(isLiked) {
                ivLike.setColorFilter(ContextCompat.getColor(this, R.color.colorAccentPink));
            } else {
                ivLike.setColorFilter(ContextCompat.getColor(this, R.color.gray));
            }
        });

    }

    /**
     * Glide.with(this) ties the request to this activity's lifecycle, and circleCrop crops the
     * image to a circle before it is set on ivAvatar.
     */
    private void loadData() {
        // 加载头像 (需要Glide库)
        Glide.with(this)
                .load("https://example.com/avatar.jpg")
                .circleCrop()
                .into(ivAvatar);
    }
}
