/*
 * Shows answered consultations by pairing two parallel lists: datasq holds the questions and
 * datasa the matching answers at the same index. Each row takes the avatar, name, account,
 * decrypted question text and question time from the question entry. It takes the decrypted answer
 * text and answer time from the answer entry. The row count follows the answer list, so the
 * question list must be at least as long. setData appends to both lists passed to the constructor.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import application.BaseApplication;

import com.example.doemo.R;

import info.MyConsultationEcpert2Info;

import java.util.ArrayList;
import java.util.List;

import util.BlowfishUtils;
import util.UnicodeUtil;

public class MyConsultationExpert3Adapter extends BaseAdapter {
	/**
	 * Question entries; index i must belong to the answer at datasa index i.
	 */
	private List<MyConsultationEcpert2Info> datasq = new ArrayList<MyConsultationEcpert2Info>();

	private List<MyConsultationEcpert2Info> datasa = new ArrayList<MyConsultationEcpert2Info>();

	private Activity context;

	public MyConsultationExpert3Adapter(List<MyConsultationEcpert2Info> datasq,
			List<MyConsultationEcpert2Info> datasa, Activity context) {

		this.datasq = datasq;
		this.datasa = datasa;
		this.context = context;
	}

	public void setData(List<MyConsultationEcpert2Info> datasq,
			List<MyConsultationEcpert2Info> datasa) {

		// Both lists grow together, so callers must pass lists of equal length or later rows pair
		// a question with the wrong answer.
		this.datasq.addAll(datasq);

		this.datasa.addAll(datasa);

		notifyDataSetChanged();
	}

	public List<MyConsultationEcpert2Info> getDataQ() {

		return datasq;
	}

	public List<MyConsultationEcpert2Info> getDataA() {

		return datasa;
	}

	@Override
	public int getCount() {
		// Counts answers only, so datasq.get(position) in getView throws an index error if fewer
		// questions than answers are held.
		return datasa == null ? 0 : datasa.size();
	}

	@Override
	public Object getItem(int position) {
		return datasa.get(position) == null ? null : datasa.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Child views are looked up once per inflated row and cached in the Holder tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_consultation_export_3, null);

			holder.img = (ImageView) convertView
					.findViewById(R.id.item_my_consultation_export_3_img);

			holder.name = (TextView) convertView
					.findViewById(R.id.item_my_consultation_export_3_name);

			holder.phone = (TextView) convertView
					.findViewById(R.id.item_my_consultation_export_3_phone);

			holder.message = (TextView) convertView
					.findViewById(R.id.item_my_consultation_export_3_content);

			holder.question_time = (TextView) convertView
					.findViewById(R.id.item_my_consultation_export_3_question_time);

			holder.answer = (TextView) convertView
					.findViewById(R.id.item_my_consultation_export_3_answer);

			holder.answer_time = (TextView) convertView
					.findViewById(R.id.item_my_consultation_export_3_answer_time);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MyConsultationEcpert2Info info1 = datasq.get(position);

		MyConsultationEcpert2Info info2 = datasa.get(position);

		// A null or empty logo clears the image, so a recycled row shows no stale avatar.
		if (info1.getUserLogo() != null && !info1.getUserLogo().equals(""))
			BaseApplication.finalBitmap
					.display(holder.img, info1.getUserLogo());
		else
			holder.img.setImageBitmap(null);

		holder.name.setText(info1.getUserName());

		holder.phone.setText(info1.getAccount());

		// Question and answer text both go through Blowfish decryption and then decodeUnicode.
		holder.message.setText(UnicodeUtil.decodeUnicode(BlowfishUtils
				.decryptString(info1.getContent())));

		holder.question_time.setText(info1.getCreated());

		holder.answer.setText(UnicodeUtil.decodeUnicode(BlowfishUtils
				.decryptString(info2.getContent())));

		holder.answer_time.setText(info2.getCreated());

		convertView.setVisibility(View.VISIBLE);

		return convertView;
	}

	class Holder {
		ImageView img;
		TextView name, message, answer, phone, question_time, answer_time;
	}
}
