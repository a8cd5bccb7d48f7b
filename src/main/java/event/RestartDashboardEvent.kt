package event

/** Asks the dashboard to start again, showing the shop. */
class RestartDashboardEvent
