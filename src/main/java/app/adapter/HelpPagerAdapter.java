/*
 * Supplies a pager with one help page per entry, each an ImageFragment built from the matching
 * icon resource and help text.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.ImageFragment;

public class HelpPagerAdapter extends FragmentStatePagerAdapter{

	
	/**
	 * Parallel to helpTexts: index i of both arrays describes page i, and this array's length sets
	 * the page count.
	 */
	public int[] iconResIds = {
			2131755316,2131755317,2131755318,
			2131755319,2131755320,2131755321
			};
	
	public String[] helpTexts = {"열차정보 호선 선택 , 노선 아이콘을 탭하거나 퀵메뉴창을 스와이프하여 호선을 선택합니다.",
			"실시간 열차정보 확인 , 선택한 호선의 열차 운행상황을 확인하고 열차를 눌러 상세정보를 알 수 있습니다.",
			"도착역 알림 버튼 , 단일 역 또는 경로를 설정한 후 알림 아이콘을 누르면 도착역 알림을 받 을 수 있습니다.",
			"역사 내 위치 알림 , 교통약자 모드를 설정하면 위치를 인식하여 여사 시설물 음성안내를 제공합니다.",
			"음성으로 경로검색 , 교통약자 메뉴에서 경로 검색 시 음성으로 출발역/도착역 설정이 가능합니다.",
			"승강기 고장알림 받기 , 즐겨찾기 등록하신 역의 승강기 점검현황을 실시간 알림으로 받을 수 있습니다."
			};
			
			
	public HelpPagerAdapter(FragmentManager fl) {
		super(fl);
		
	}

	@Override
	public int getCount() {
		return iconResIds.length;
	}

	@Override
	public Fragment getItem(int position) {
		// The position indexes both arrays, so helpTexts must hold at least as many entries as
		// iconResIds.
		ImageFragment f = new ImageFragment();
		f.setDescription(helpTexts[position]);
		f.setImageResId(this.iconResIds[position]);
		return f;
	}

}
