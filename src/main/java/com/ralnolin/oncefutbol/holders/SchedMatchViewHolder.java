/*
 * Binds the date header placed above a group of matches, choosing either a relative word or a
 * formatted date from the day difference between today and the match and from the match status.
 */
package com.ralnolin.oncefutbol.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.entidades.enums.MatchStatusEnum;

import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class SchedMatchViewHolder extends RecyclerView.ViewHolder {

    private TextView headerText;

    public SchedMatchViewHolder(View view) {
        super(view);

        headerText = view.findViewById(R.id.tvFechaCabecera);
    }

    public void fillView(Match match) {
        //Comprobamos el número de días que faltan para el partido
        LocalDate today = LocalDateTime.now().toLocalDate();
        LocalDate other = match.getFechaHoraLocal().toLocalDate();
        // Both sides are dates only, so time of day is ignored: a match at 00:30 tomorrow seen at
        // 23:50 today gives 1, and a match at 09:00 today gives 0 whatever the current time.
        int days = Days.daysBetween(today, other).getDays();

        // Today and yesterday are worded only for certain statuses. Any other header, such as a
        // scheduled match dated yesterday, shows its date like the other days.
        if (days == 0 && match.getStatus() == MatchStatusEnum.SCHED) {
            headerText.setText(headerText.getContext().getResources().getText(R.string.lv_calendario_adapter_header_later));
        } else if (days == 0 && match.getStatus() == MatchStatusEnum.FIN) {
            headerText.setText(headerText.getContext().getResources().getText(R.string.lv_calendario_adapter_header_today));
        } else if (days == 1) {
            headerText.setText(headerText.getContext().getResources().getText(R.string.lv_calendario_adapter_cabecera_manana));
        } else if (days == -1 && match.getStatus() == MatchStatusEnum.FIN) {
            headerText.setText(headerText.getContext().getResources().getText(R.string.lv_calendario_adapter_header_yesterday));
        } else {
            // The separator text is wrapped in single quotes so the Joda pattern prints it
            // literally between the day number and the month; weekday and month names follow the
            // default locale.
            headerText.setText(match.getFechaHoraLocal().toString("EEEE dd '" + headerText.getContext().getResources().getText(R.string.lv_calendario_adapter_date_separator) + "' MMMM", Locale.getDefault()));
        }
    }

}
