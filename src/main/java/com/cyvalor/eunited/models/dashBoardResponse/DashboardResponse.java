package com.cyvalor.eunited.models.dashBoardResponse;

/**
 * Reply of dashboard_banner.php (ApiServices.getDashBoard); nothing in the app reads its fields.
 */
public class DashboardResponse {
}
